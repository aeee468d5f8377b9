package providerinjectors;

import eu.lansario.weather.widgets.WidgetCalbevexProvider;

/**
 * Injector of {@link WidgetCalbevexProvider}; the application component implements it.
 */
public interface WidgetCalbevexProviderInjector {
  void injectWidgetCalbevexProvider(WidgetCalbevexProvider provider);
}
