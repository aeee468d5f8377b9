package activityinjectors;

import eu.lansario.weather.configuration.CalbevexConfigurationActivity;

/**
 * Injector of {@link CalbevexConfigurationActivity}; the activity component implements it.
 */
public interface CalbevexConfigurationActivityInjector {
  void injectCalbevexConfigurationActivity(CalbevexConfigurationActivity activity);
}
