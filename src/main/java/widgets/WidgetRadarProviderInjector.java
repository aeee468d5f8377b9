/*
 * Sets a WidgetRadarProvider's db field to the given WidgetDatabase, overwriting any earlier
 * value.
 */
package widgets;

import eu.lansario.weather.db.WidgetDatabase;
import eu.lansario.weather.widgets.WidgetRadarProvider;

/** Sets the injected members of {@link WidgetRadarProvider}. */
public final class WidgetRadarProviderInjector {
  private WidgetRadarProviderInjector() {
  }

  public static void injectWidgetDatabase(WidgetRadarProvider instance, WidgetDatabase db) {
    instance.db = db;
  }
}
