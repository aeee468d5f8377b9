package activityinjectors;

import eu.lansario.weather.ui.activities.AppConfigurationActivity;

/**
 * Injector of {@link AppConfigurationActivity}; the activity component implements it.
 */
public interface AppConfigurationActivityInjector {
  void injectAppConfigurationActivity(AppConfigurationActivity activity);
}
