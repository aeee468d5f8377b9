package app.calbevex;

/** A fragment base with the injection and view-model factory of {@link BaseFragment}. */
public abstract class WeatherBaseFragment extends BaseFragment {
}
