package activityinjectors;

import eu.lansario.weather.configuration.CalbevexWidgetConfigurationActivity;

/**
 * Injector of {@link CalbevexWidgetConfigurationActivity}; the activity component implements it.
 */
public interface CalbevexWidgetConfigurationActivityInjector {
  void injectCalbevexWidgetConfigurationActivity(CalbevexWidgetConfigurationActivity activity);
}
