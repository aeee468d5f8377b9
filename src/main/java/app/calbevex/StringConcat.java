package app.calbevex;

/** A preference-screen base with the injection and view-model factory of {@link BasePreferenceFragment}. */
public abstract class StringConcat extends BasePreferenceFragment {
}
