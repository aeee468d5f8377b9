package eu.lansario.weather.ui.activities;

import activityinjectors.MainActivityInjector;

import V2.h;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base of {@link eu.lansario.weather.ui.activities.MainActivity} that injects it once its context is available.
 */
public abstract class MainActivityBase extends AppCompatActivity implements X2.b_2 {

  private h retainedComponentHolder;
  private volatile V2.a_2 componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  MainActivityBase() {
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
    if (getApplication() instanceof X2.b_2) {
      retainedComponentHolder = getComponentManager().c();
      if (retainedComponentHolder.b()) {
        retainedComponentHolder.c(getDefaultViewModelCreationExtras());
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
      retainedComponentHolder.a();
    }
  }

  @Override
  public final Object b() {
    return getComponentManager().b();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return U2.a_2.a(
        this,
        super.getDefaultViewModelProviderFactory());
  }

  public final V2.a_2 getComponentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected V2.a_2 createComponentManager() {
    return new V2.a_2(this);
  }

  protected void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((MainActivityInjector) b()).injectMainActivity(
          (MainActivity) X2.d_2.a(this));
    }
  }
}
