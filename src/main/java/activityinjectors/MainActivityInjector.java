package activityinjectors;

import eu.lansario.weather.ui.activities.MainActivity;

/**
 * Injector of {@link MainActivity}; the activity component implements it.
 */
public interface MainActivityInjector {
  void injectMainActivity(MainActivity activity);
}
