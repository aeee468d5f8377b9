/*
 * Ties the user location dialog to Hilt's fragment component. Attaching wraps the context and
 * injects the dialog a single time, and the component manager is made on first use. Both
 * getContext and inflated views see the wrapped context. View models come from Hilt's fragment
 * factory, which falls back to the default factory passed in.
 */
package app.dialog;

import fragmentinjectors.UserLocationDialogInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base of {@link UserLocationDialog} that injects it once attached and builds its view model through
 * the component of its activity.
 */
public abstract class BaseUserLocationDialog extends DialogFragment implements GeneratedComponentManagerHolder {

  private ContextWrapper componentContext;
  private volatile FragmentComponentManager componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initComponentContext();
    // Injection follows initComponentContext, so the wrapper already exists when the component is
    // first asked for.
    injectIfNeeded();
  }

  private void initComponentContext() {
    if (componentContext == null) {
      // The wrapper is made once per dialog instance and kept across detach and re-attach.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @Override
  public Context getContext() {
    if (super.getContext() == null) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Wrapping the inflater puts the fragment in the context of every inflated view, and that is
    // how those views find the component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void injectIfNeeded() {
    // injected is a plain field: onAttach runs on the main thread, and the flag only stops a
    // second injection.
    if (!injected) {
      injected = true;
      ((UserLocationDialogInjector) generatedComponent()).injectUserLocationDialog(
          (UserLocationDialog) UnsafeCasts.unsafeCast(this));
    }
  }
}
