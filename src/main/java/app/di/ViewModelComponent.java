package app.di;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

/** The view-model component: the map of view-model providers that Hilt's factory reads. */
public abstract class ViewModelComponent
    implements dagger.hilt.android.components.ViewModelComponent,
    HiltViewModelFactory.ViewModelFactoriesEntryPoint {
}
