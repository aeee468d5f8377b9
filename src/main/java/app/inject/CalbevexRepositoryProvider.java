/*
 * Static factory that passes the context, web service, HTTP client, settings store and both
 * databases to AppModule.createCalbevexRepository and returns the CalbevexRepository it builds. If
 * the module returns null, Preconditions.checkNotNull throws instead of handing null to the
 * caller.
 */
package app.inject;

import android.content.Context;

import api.WebService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import eu.lansario.weather.db.CalbevexDatabase;
import eu.lansario.weather.db.RuntimeDatabase;
import app.forecast.CalbevexRepository;
import okhttp3.OkHttpClient;
import app.settings.SettingsStore;

public abstract class CalbevexRepositoryProvider implements Factory {
  public static CalbevexRepository provideCalbevexRepository(AppModule qualifier,
      Context context, WebService webService, OkHttpClient httpClient, SettingsStore settingsStore,
      RuntimeDatabase runtimeDatabase, CalbevexDatabase calbevexDatabase) {
    return (CalbevexRepository) Preconditions.checkNotNull(qualifier.createCalbevexRepository(
        context, webService, httpClient, settingsStore, runtimeDatabase, calbevexDatabase));
  }
}
