/*
 * Static setters for SettingsFragment's analytics tracker and consent manager. Each one assigns
 * its own public field with no check, so a null argument is stored unchanged.
 */
package fragments;

import app.ads.ConsentManager;
import app.analytics.AnalyticsTracker;
import app.calbevex.SettingsFragment;

/** Sets the injected members of {@link SettingsFragment}. */
public final class SettingsFragmentInjector {
  private SettingsFragmentInjector() {
  }

  public static void injectAnalyticsTracker(SettingsFragment instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }

  /**
   * The method name speaks of preferences, but the value stored is the consent manager.
   */
  public static void injectPreferences(SettingsFragment instance, ConsentManager consentManager) {
    instance.consentManager = consentManager;
  }
}
