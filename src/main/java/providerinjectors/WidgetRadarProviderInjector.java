package providerinjectors;

import eu.lansario.weather.widgets.WidgetRadarProvider;

/**
 * Injector of {@link WidgetRadarProvider}; the application component implements it.
 */
public interface WidgetRadarProviderInjector {
  void injectWidgetRadarProvider(WidgetRadarProvider provider);
}
