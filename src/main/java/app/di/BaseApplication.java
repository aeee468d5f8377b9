/*
 * Holds the application's component manager, which builds the dependency graph from the supplier
 * on first request, and injects the application's members from onCreate. generatedComponent is the
 * way into that graph; injectIfNeeded casts it to AppComponent and hands over the application.
 */
package app.di;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import android.app.Application;

import eu.lansario.weather.LansarioApplication;

/**
 * Base of {@link LansarioApplication}: builds the dependency graph and injects the application
 * before its own onCreate body runs.
 */
public abstract class BaseApplication extends Application implements GeneratedComponentManagerHolder {

  /**
   * Set before the inject call, so repeated calls inject only once.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerAppComponent.builder()
              .applicationModule(new ApplicationContextModule(BaseApplication.this))
              .build();
        }
      });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // The graph is first built here, on the main thread, unless something asked for
    // generatedComponent earlier.
    injectIfNeeded();
    super.onCreate();
  }

  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((AppComponent) generatedComponent()).injectLansarioApplication(
          (LansarioApplication) UnsafeCasts.unsafeCast(this));
    }
  }
}
