package activityinjectors;

import eu.lansario.weather.ui.activities.PrecipitationHistoryActivity;

/**
 * Injector of {@link PrecipitationHistoryActivity}; the activity component implements it.
 */
public interface PrecipitationHistoryActivityInjector {
  void injectPrecipitationHistoryActivity(PrecipitationHistoryActivity activity);
}
