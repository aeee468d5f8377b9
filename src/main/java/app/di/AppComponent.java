package app.di;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import eu.lansario.weather.LansarioApplication;

import providerinjectors.WidgetCalbevexProviderInjector;
import providerinjectors.WidgetCurrentWeatherProviderInjector;
import providerinjectors.WidgetRadarProviderInjector;

/**
 * The application component: the entry points through which Hilt's component managers reach the
 * activity-retained and service components, and the injection of the application and the widgets.
 */
public abstract class AppComponent implements SingletonComponent, GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ServiceComponentManager.ServiceComponentBuilderEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint, WidgetCurrentWeatherProviderInjector,
    WidgetCalbevexProviderInjector, WidgetRadarProviderInjector {

  public abstract void injectLansarioApplication(LansarioApplication application);
}
