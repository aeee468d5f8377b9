package activityinjectors;

import eu.lansario.weather.configuration.RadarWidgetConfigurationActivity;

/**
 * Injector of {@link RadarWidgetConfigurationActivity}; the activity component implements it.
 */
public interface RadarWidgetConfigurationActivityInjector {
  void injectRadarWidgetConfigurationActivity(RadarWidgetConfigurationActivity activity);
}
