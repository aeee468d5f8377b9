package app.inject;

import android.content.Context;

import api.WebService;
import di.Factory;
import di.Preconditions;
import eu.lansario.weather.db.CalbevexDatabase;
import eu.lansario.weather.db.RuntimeDatabase;
import app.forecast.CalbevexRepository;
import http.HttpClient;
import app.settings.SettingsStore;

public abstract class CalbevexRepositoryProvider implements Factory {
  public static CalbevexRepository provideCalbevexRepository(AppModule qualifier,
      Context context, WebService webService, HttpClient httpClient, SettingsStore settingsStore,
      RuntimeDatabase runtimeDatabase, CalbevexDatabase calbevexDatabase) {
    // All six dependencies go to AppModule in the order they are received. Reordering the
    // parameters here changes which argument each creator parameter gets. The result is checked
    // against null.
    return (CalbevexRepository) Preconditions.checkNotNull(qualifier.createCalbevexRepository(
        context, webService, httpClient, settingsStore, runtimeDatabase, calbevexDatabase));
  }
}
