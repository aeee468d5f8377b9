/*
 * Injects WidgetUpdateJobIntentService through Hilt when the job service is created. A lazily
 * built ServiceComponentManager supplies the component, and injectIfNeeded casts that component to
 * the injector interface, which throws ClassCastException if the component does not implement it,
 * before calling the subclass-specific inject method.
 */
package eu.lansario.weather.service;

import serviceinjectors.WidgetUpdateJobServiceInjector;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import androidx.core.app.SafeJobIntentService;

/**
 * Base of {@link eu.lansario.weather.service.WidgetUpdateJobIntentService} that injects it when the service is created.
 */
public abstract class WidgetUpdateJobServiceBase extends SafeJobIntentService implements GeneratedComponentManager<Object> {

  /**
   * Volatile so that the unlocked null check in getComponentManager sees a manager that was
   * assigned under the lock.
   */
  private volatile ServiceComponentManager componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  WidgetUpdateJobServiceBase() {}

  public final ServiceComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        // The second check inside the lock means a thread that waited for the lock reuses the
        // manager that was just built instead of replacing it.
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
    return new ServiceComponentManager(this);
  }

  protected void injectIfNeeded() {
    if (!injected) {
      // Marked before the inject call, so at most one injection happens per instance.
      injected = true;
      ((WidgetUpdateJobServiceInjector) generatedComponent()).injectWidgetUpdateJobIntentService(
          (WidgetUpdateJobIntentService) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Inject first, so subclass code running after its own super.onCreate() call sees its
    // dependencies.
    injectIfNeeded();
    super.onCreate();
  }
}
