package app.di;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import eu.lansario.weather.LansarioApplication;
import eu.lansario.weather.widgets.WidgetCalbevexProvider;
import eu.lansario.weather.widgets.WidgetCurrentWeatherProvider;
import eu.lansario.weather.widgets.WidgetRadarProvider;

/**
 * The application component: the entry points through which Hilt's component managers reach the
 * activity-retained and service components, and the injection of the application and the widgets.
 */
public abstract class AppComponent implements SingletonComponent, GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint {

  public abstract void injectLansarioApplication(LansarioApplication application);

  public abstract void injectWidgetCurrentWeatherProvider(WidgetCurrentWeatherProvider provider);

  public abstract void injectWidgetCalbevexProvider(WidgetCalbevexProvider provider);

  public abstract void injectWidgetRadarProvider(WidgetRadarProvider provider);
}
