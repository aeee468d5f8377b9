/*
 * Assigns the given WidgetDatabase to the db field of a WidgetCurrentWeatherProvider; the class
 * itself cannot be instantiated.
 */
package widgets;

import eu.lansario.weather.db.WidgetDatabase;
import eu.lansario.weather.widgets.WidgetCurrentWeatherProvider;

/** Sets the injected members of {@link WidgetCurrentWeatherProvider}. */
public final class WidgetCurrentWeatherProviderInjector {
  private WidgetCurrentWeatherProviderInjector() {
  }

  public static void injectWidgetDatabase(WidgetCurrentWeatherProvider instance, WidgetDatabase db) {
    instance.db = db;
  }
}
