/*
 * Injects CurrentWeatherWidgetConfigurationActivity through Hilt and routes its view models
 * through Hilt's component. The constructor registers a context listener that calls
 * injectIfNeeded. That method takes the activity component from the lazily built
 * ActivityComponentManager and injects the subclass at most once. onCreate then binds the retained
 * SavedStateHandleHolder when the application is itself a GeneratedComponentManager, and onDestroy
 * clears it. getDefaultViewModelProviderFactory hands view model creation to Hilt, with the
 * superclass factory as the delegate.
 */
package eu.lansario.weather.configuration;

import activityinjectors.CurrentWeatherWidgetConfigurationActivityInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base of {@link eu.lansario.weather.configuration.CurrentWeatherWidgetConfigurationActivity} that injects it once its context is available.
 */
public abstract class BaseCurrentWeatherWidgetConfigurationActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {

  /**
   * Stays null unless the application implements GeneratedComponentManager, which is why onDestroy
   * checks it before clearing.
   */
  private SavedStateHandleHolder retainedComponentHolder;
  /**
   * Volatile so that the double-checked lock in getComponentManager publishes a fully built
   * manager to other threads.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  BaseCurrentWeatherWidgetConfigurationActivity() {
    // Registering in the constructor lets injection run once the context becomes available, before
    // subclass code in onCreate reads injected fields.
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectIfNeeded();
      }
    });
  }

  private void initRetainedComponent() {
    if (getApplication() instanceof GeneratedComponentManager) {
      retainedComponentHolder = getComponentManager().getSavedStateHandleHolder();
      if (retainedComponentHolder.isInvalid()) {
        retainedComponentHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    initRetainedComponent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (retainedComponentHolder != null) {
      retainedComponentHolder.clear();
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void injectIfNeeded() {
    if (!injected) {
      // Set before injecting, so a repeated callback does nothing. The cast below throws
      // ClassCastException if this object is not a CurrentWeatherWidgetConfigurationActivity.
      injected = true;
      ((CurrentWeatherWidgetConfigurationActivityInjector) generatedComponent()).injectCurrentWeatherWidgetConfigurationActivity(
          (CurrentWeatherWidgetConfigurationActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
