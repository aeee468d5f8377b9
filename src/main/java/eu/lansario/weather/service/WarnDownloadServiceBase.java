package eu.lansario.weather.service;

import V2.i_2;

import X2.d_2;

import androidx.core.app.SafeJobIntentService;

import serviceinjectors.WarnDownloadServiceInjector;

/**
 * Base of {@link eu.lansario.weather.service.WarnDownloadService} that injects it when the service is created.
 */
public abstract class WarnDownloadServiceBase extends SafeJobIntentService implements X2.b_2 {

  private volatile i_2 componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  WarnDownloadServiceBase() {}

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
      ((WarnDownloadServiceInjector) b()).injectWarnDownloadService(
          (WarnDownloadService) d_2.a(this));
    }
  }

  @Override
  public void onCreate() {
    injectIfNeeded();
    super.onCreate();
  }
}
