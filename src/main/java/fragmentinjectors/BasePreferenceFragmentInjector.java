package fragmentinjectors;

import app.calbevex.BasePreferenceFragment;

/** Injects a preference screen built on {@link BasePreferenceFragment}; the fragment component implements it. */
public interface BasePreferenceFragmentInjector {
  void injectBasePreferenceFragment(BasePreferenceFragment fragment);
}
