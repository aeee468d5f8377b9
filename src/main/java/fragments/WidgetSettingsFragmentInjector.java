/*
 * Hands the WidgetSettingsFragment its widget configuration factory. The factory is written into
 * the fragment's public radarWidgetConfigurationViewModelFactory field.
 */
package fragments;

import app.calbevex.WidgetSettingsFragment;
import app.widget.viewmodel.WidgetConfigViewModel;

/** Sets the injected members of {@link WidgetSettingsFragment}. */
public final class WidgetSettingsFragmentInjector {
  private WidgetSettingsFragmentInjector() {
  }

  public static void injectViewModelFactory(WidgetSettingsFragment instance, WidgetConfigViewModel.WidgetConfigFactory factory) {
    instance.radarWidgetConfigurationViewModelFactory = factory;
  }
}
