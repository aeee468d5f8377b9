package activityinjectors;

import eu.lansario.weather.ui.activities.CalbevexMapActivity;

/**
 * Injector of {@link CalbevexMapActivity}; the activity component implements it.
 */
public interface CalbevexMapActivityInjector {
  void injectCalbevexMapActivity(CalbevexMapActivity activity);
}
