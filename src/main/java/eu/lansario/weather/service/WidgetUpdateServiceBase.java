package eu.lansario.weather.service;

import V2.i_2;

import X2.d_2;

import android.app.IntentService;

import serviceinjectors.WidgetUpdateServiceInjector;

/**
 * Base of {@link eu.lansario.weather.service.WidgetUpdateIntentService} that injects it when the service is created.
 */
public abstract class WidgetUpdateServiceBase extends IntentService implements X2.b_2 {

  private volatile i_2 componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  WidgetUpdateServiceBase(String name) {
    super(name);
  }

  public final i_2 getComponentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object b() {
    return getComponentManager().b();
  }

  protected i_2 createComponentManager() {
    return new i_2(this);
  }

  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((WidgetUpdateServiceInjector) b()).injectWidgetUpdateIntentService(
          (WidgetUpdateIntentService) d_2.a(this));
    }
  }

  @Override
  public void onCreate() {
    injectIfNeeded();
    super.onCreate();
  }
}
