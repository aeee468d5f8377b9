package activityinjectors;

import eu.lansario.weather.configuration.WarnConfigurationActivity;

/**
 * Injector of {@link WarnConfigurationActivity}; the activity component implements it.
 */
public interface WarnConfigurationActivityInjector {
  void injectWarnConfigurationActivity(WarnConfigurationActivity activity);
}
