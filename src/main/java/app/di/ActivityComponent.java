package app.di;

import activityinjectors.AppConfigurationActivityInjector;
import activityinjectors.CalbevexConfigurationActivityInjector;
import activityinjectors.CalbevexMapActivityInjector;
import activityinjectors.CalbevexWidgetConfigurationActivityInjector;
import activityinjectors.CurrentWeatherMapActivityInjector;
import activityinjectors.CurrentWeatherWidgetConfigurationActivityInjector;
import activityinjectors.MainActivityInjector;
import activityinjectors.PrecipitationHistoryActivityInjector;
import activityinjectors.RadarWidgetConfigurationActivityInjector;
import activityinjectors.WarnConfigurationActivityInjector;
import activityinjectors.WeatherHistoryActivityInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The activity component: it injects the activities, gives Hilt's view-model factory of an activity
 * its keys and builds the fragment components.
 */
public abstract class ActivityComponent implements dagger.hilt.android.components.ActivityComponent,
    GeneratedComponent, DefaultViewModelFactories.ActivityEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    MainActivityInjector, AppConfigurationActivityInjector, CalbevexConfigurationActivityInjector,
    WarnConfigurationActivityInjector, CalbevexMapActivityInjector, CurrentWeatherMapActivityInjector,
    WeatherHistoryActivityInjector, PrecipitationHistoryActivityInjector,
    RadarWidgetConfigurationActivityInjector, CalbevexWidgetConfigurationActivityInjector,
    CurrentWeatherWidgetConfigurationActivityInjector {
}
