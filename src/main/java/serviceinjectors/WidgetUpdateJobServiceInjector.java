package serviceinjectors;

import eu.lansario.weather.service.WidgetUpdateJobIntentService;

/**
 * Injector of {@link WidgetUpdateJobIntentService}; the service component implements it.
 */
public interface WidgetUpdateJobServiceInjector {
  void injectWidgetUpdateJobIntentService(WidgetUpdateJobIntentService service);
}
