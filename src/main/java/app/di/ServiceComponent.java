/*
 * Exposes one inject method per service class and implements the three service injector interfaces
 * as well as Hilt's ServiceComponent. Unlike the fragment component it has no dispatcher, so each
 * service must be passed to the method for its own class.
 */
package app.di;

import dagger.hilt.internal.GeneratedComponent;

import eu.lansario.weather.service.WarnDownloadService;
import eu.lansario.weather.service.WidgetUpdateIntentService;
import eu.lansario.weather.service.WidgetUpdateJobIntentService;

import serviceinjectors.WarnDownloadServiceInjector;
import serviceinjectors.WidgetUpdateJobServiceInjector;
import serviceinjectors.WidgetUpdateServiceInjector;

/** The service component: it injects the app's services. */
public abstract class ServiceComponent implements dagger.hilt.android.components.ServiceComponent, GeneratedComponent,
    WarnDownloadServiceInjector, WidgetUpdateServiceInjector, WidgetUpdateJobServiceInjector {

  public abstract void injectWidgetUpdateJobIntentService(WidgetUpdateJobIntentService service);

  public abstract void injectWidgetUpdateIntentService(WidgetUpdateIntentService service);

  public abstract void injectWarnDownloadService(WarnDownloadService service);
}
