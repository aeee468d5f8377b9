package serviceinjectors;

import eu.lansario.weather.service.WidgetUpdateIntentService;

/**
 * Injector of {@link WidgetUpdateIntentService}; the service component implements it.
 */
public interface WidgetUpdateServiceInjector {
  void injectWidgetUpdateIntentService(WidgetUpdateIntentService service);
}
