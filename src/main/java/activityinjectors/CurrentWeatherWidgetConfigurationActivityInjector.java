package activityinjectors;

import eu.lansario.weather.configuration.CurrentWeatherWidgetConfigurationActivity;

/**
 * Injector of {@link CurrentWeatherWidgetConfigurationActivity}; the activity component implements it.
 */
public interface CurrentWeatherWidgetConfigurationActivityInjector {
  void injectCurrentWeatherWidgetConfigurationActivity(CurrentWeatherWidgetConfigurationActivity activity);
}
