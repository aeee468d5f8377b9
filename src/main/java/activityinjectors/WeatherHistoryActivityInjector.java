package activityinjectors;

import eu.lansario.weather.ui.activities.WeatherHistoryActivity;

/**
 * Injector of {@link WeatherHistoryActivity}; the activity component implements it.
 */
public interface WeatherHistoryActivityInjector {
  void injectWeatherHistoryActivity(WeatherHistoryActivity activity);
}
