/*
 * Writes the assisted view-model factory into the current-weather widget settings fragment. The
 * field lives in another package, so it must be public.
 */
package fragments;

import app.calbevex.CurrentWeatherWidgetSettingsFragment;
import app.widget.viewmodel.WidgetConfigViewModel2;

/** Sets the injected members of {@link CurrentWeatherWidgetSettingsFragment}. */
public final class CurrentWeatherWidgetSettingsFragmentInjector {
  private CurrentWeatherWidgetSettingsFragmentInjector() {
  }

  /**
   * The factory is stored as given, null included, and nothing else on the fragment changes.
   */
  public static void injectViewModelFactory(CurrentWeatherWidgetSettingsFragment instance, WidgetConfigViewModel2.ConfigAssistedFactory factory) {
    instance.currentWeatherWidgetConfigurationViewModelFactory = factory;
  }
}
