package providerinjectors;

import eu.lansario.weather.widgets.WidgetCurrentWeatherProvider;

/**
 * Injector of {@link WidgetCurrentWeatherProvider}; the application component implements it.
 */
public interface WidgetCurrentWeatherProviderInjector {
  void injectWidgetCurrentWeatherProvider(WidgetCurrentWeatherProvider provider);
}
