/*
 * Writes the given ConsentManager into the MainActivity's consentManager field. The private
 * constructor leaves only the static method.
 */
package activities;

import app.ads.ConsentManager;

import eu.lansario.weather.ui.activities.MainActivity;

/** Sets the injected members of {@link MainActivity}. */
public final class MainActivityInjector {
  private MainActivityInjector() {
  }

  public static void injectPreferences(MainActivity instance, ConsentManager consentManager) {
    instance.consentManager = consentManager;
  }
}
