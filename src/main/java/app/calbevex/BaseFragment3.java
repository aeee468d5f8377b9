package app.calbevex;

/** A fragment base with the injection and view-model factory of {@link BaseFragment}. */
public abstract class BaseFragment3 extends BaseFragment {
}
