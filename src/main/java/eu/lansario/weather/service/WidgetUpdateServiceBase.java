/*
 * Injects WidgetUpdateIntentService through Hilt on creation, on top of IntentService. The
 * constructor passes the name through to IntentService, and onCreate injects through a lazily
 * created ServiceComponentManager whose component is cast to the injector interface.
 */
package eu.lansario.weather.service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.app.IntentService;

import serviceinjectors.WidgetUpdateServiceInjector;

/**
 * Base of {@link eu.lansario.weather.service.WidgetUpdateIntentService} that injects it when the service is created.
 */
public abstract class WidgetUpdateServiceBase extends IntentService implements GeneratedComponentManager<Object> {

  private volatile ServiceComponentManager componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  /**
   * The name is handed straight to IntentService, which uses it to name its worker thread.
   */
  WidgetUpdateServiceBase(String name) {
    super(name);
  }

  public final ServiceComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        // Built once under the lock; later calls return the same manager, so generatedComponent
        // keeps handing back a single component for this service.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    // Protected so that a subclass can supply a different manager; it is called only from inside
    // getComponentManager's lock.
    return new ServiceComponentManager(this);
  }

  protected void injectIfNeeded() {
    if (!injected) {
      // Setting the flag first makes repeated onCreate or explicit calls do nothing.
      injected = true;
      ((WidgetUpdateServiceInjector) generatedComponent()).injectWidgetUpdateIntentService(
          (WidgetUpdateIntentService) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Ordered before super.onCreate so that dependencies exist before IntentService sets up its
    // worker.
    injectIfNeeded();
    super.onCreate();
  }
}
