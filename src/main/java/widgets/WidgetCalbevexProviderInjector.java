/*
 * Stores the given WidgetDatabase in a WidgetCalbevexProvider's db field; the private constructor
 * leaves the static setter as the only use.
 */
package widgets;

import eu.lansario.weather.db.WidgetDatabase;
import eu.lansario.weather.widgets.WidgetCalbevexProvider;

/** Sets the injected members of {@link WidgetCalbevexProvider}. */
public final class WidgetCalbevexProviderInjector {
  private WidgetCalbevexProviderInjector() {
  }

  public static void injectWidgetDatabase(WidgetCalbevexProvider instance, WidgetDatabase db) {
    instance.db = db;
  }
}
