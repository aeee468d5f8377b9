package fragmentinjectors;

import app.calbevex.BaseFragment;

/** Injects a fragment built on {@link BaseFragment}; the fragment component implements it. */
public interface BaseFragmentInjector {
  void injectBaseFragment(BaseFragment fragment);
}
