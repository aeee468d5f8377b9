/*
 * Static factory returning the SettingsStore that AppModule.createSettingsStore builds from a
 * context; a null result makes Preconditions.checkNotNull throw.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.settings.SettingsStore;

public abstract class DataSourceProvider implements Factory {
  public static SettingsStore provideDataSource(AppModule qualifier, Context context) {
    return (SettingsStore) Preconditions.checkNotNull(qualifier.createSettingsStore(context));
  }
}
