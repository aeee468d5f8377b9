/*
 * Static setters for the two injected members of SettingsFragment2. Each one writes a different
 * field, so the two calls may run in either order.
 */
package fragments;

import app.ads.ConsentManager;
import app.analytics.AnalyticsTracker;
import app.calbevex.SettingsFragment2;

/** Sets the injected members of {@link SettingsFragment2}. */
public final class SettingsFragment2Injector {
  private SettingsFragment2Injector() {
  }

  public static void injectAnalyticsTracker(SettingsFragment2 instance, AnalyticsTracker analytics) {
    // The tracker is stored in the fragment's viewModelFactory field.
    instance.viewModelFactory = analytics;
  }

  public static void injectPreferences(SettingsFragment2 instance, ConsentManager consentManager) {
    // Stores the consent manager in the fragment's consentManager field.
    instance.consentManager = consentManager;
  }
}
