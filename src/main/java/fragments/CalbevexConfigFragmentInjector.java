/*
 * Holds one static setter that writes the widget configuration view-model factory straight into
 * the fragment's field. The field must therefore be public, and the private constructor keeps the
 * class from being instantiated.
 */
package fragments;

import app.calbevex.CalbevexConfigFragment;
import app.widget.viewmodel.CalbevexWidgetConfigurationViewModel;

/** Sets the injected members of {@link CalbevexConfigFragment}. */
public final class CalbevexConfigFragmentInjector {
  private CalbevexConfigFragmentInjector() {
  }

  public static void injectViewModelFactory(CalbevexConfigFragment instance, CalbevexWidgetConfigurationViewModel.Factory factory) {
    instance.calbevexWidgetConfigurationViewModelFactory = factory;
  }
}
