/*
 * Gives PrecipitationHistoryFragment its view-model factory through a static setter. The setter
 * assigns the public field directly, and the class itself is never instantiated.
 */
package fragments;

import app.calbevex.PrecipitationHistoryFragment;
import app.widget.viewmodel.PrecipitationHistoryViewModel;

/** Sets the injected members of {@link PrecipitationHistoryFragment}. */
public final class PrecipitationHistoryFragmentInjector {
  private PrecipitationHistoryFragmentInjector() {
  }

  public static void injectViewModelFactory(PrecipitationHistoryFragment instance, PrecipitationHistoryViewModel.Factory factory) {
    instance.precipitationHistoryViewModelFactory = factory;
  }
}
