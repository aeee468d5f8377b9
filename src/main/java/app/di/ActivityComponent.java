package app.di;

import activityinjectors.AppConfigurationActivityInjector;
import activityinjectors.CalbevexConfigurationActivityInjector;
import activityinjectors.MainActivityInjector;
import activityinjectors.WarnConfigurationActivityInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import eu.lansario.weather.configuration.CalbevexWidgetConfigurationActivity;
import eu.lansario.weather.configuration.CurrentWeatherWidgetConfigurationActivity;
import eu.lansario.weather.configuration.RadarWidgetConfigurationActivity;
import eu.lansario.weather.ui.activities.CalbevexMapActivity;
import eu.lansario.weather.ui.activities.CurrentWeatherMapActivity;
import eu.lansario.weather.ui.activities.PrecipitationHistoryActivity;
import eu.lansario.weather.ui.activities.WeatherHistoryActivity;

/**
 * The activity component: it injects the activities, gives Hilt's view-model factory of an activity
 * its keys and builds the fragment components.
 */
public abstract class ActivityComponent implements dagger.hilt.android.components.ActivityComponent, GeneratedComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    MainActivityInjector, AppConfigurationActivityInjector, CalbevexConfigurationActivityInjector,
    WarnConfigurationActivityInjector {

  public abstract void injectCurrentWeatherMapActivity(CurrentWeatherMapActivity activity);

  public abstract void injectPrecipitationHistoryActivity(PrecipitationHistoryActivity activity);

  public abstract void injectRadarWidgetConfigurationActivity(RadarWidgetConfigurationActivity activity);

  public abstract void injectCalbevexMapActivity(CalbevexMapActivity activity);

  public abstract void injectCalbevexWidgetConfigurationActivity(CalbevexWidgetConfigurationActivity activity);

  public abstract void injectCurrentWeatherWidgetConfigurationActivity(CurrentWeatherWidgetConfigurationActivity activity);

  public abstract void injectWeatherHistoryActivity(WeatherHistoryActivity activity);
}
