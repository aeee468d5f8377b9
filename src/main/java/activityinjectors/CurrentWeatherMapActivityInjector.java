package activityinjectors;

import eu.lansario.weather.ui.activities.CurrentWeatherMapActivity;

/**
 * Injector of {@link CurrentWeatherMapActivity}; the activity component implements it.
 */
public interface CurrentWeatherMapActivityInjector {
  void injectCurrentWeatherMapActivity(CurrentWeatherMapActivity activity);
}
