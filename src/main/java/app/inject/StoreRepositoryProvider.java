/*
 * Static factory that gives the context, settings store, runtime database and web service to
 * AppModule.createWarningsManager and returns the WarningsManager. Preconditions.checkNotNull
 * throws rather than let a null manager reach the caller.
 */
package app.inject;

import android.content.Context;

import api.WebService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import eu.lansario.weather.db.RuntimeDatabase;
import app.forecast.WarningsManager;
import app.settings.SettingsStore;

public abstract class StoreRepositoryProvider implements Factory {
  public static WarningsManager provideStoreRepository(AppModule qualifier, Context context,
      SettingsStore settingsStore, RuntimeDatabase database, WebService webService) {
    return (WarningsManager) Preconditions.checkNotNull(
        qualifier.createWarningsManager(context, settingsStore, database, webService));
  }
}
