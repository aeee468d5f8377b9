/*
 * Factory methods for the app's shared objects; each call builds a new instance from the context
 * or the objects passed in. They form a chain: the HTTP cache feeds the OkHttp client, the client
 * feeds the web service, and the repositories and warnings manager take the web service, settings
 * and runtime database built by the earlier methods.
 */
package app.inject;

import android.app.Application;
import android.content.Context;

import androidx.room.Room;

import java.io.File;

import api.WebService;
import api.WebServiceClient;
import app.analytics.AnalyticsTracker;
import app.forecast.CalbevexRepository;
import app.forecast.CurrentWeatherRepository;
import app.forecast.WarningsManager;
import app.config.FileLogger;
import app.settings.SettingsStore;
import eu.lansario.weather.db.CalbevexDatabase;
import eu.lansario.weather.db.RuntimeDatabase;
import eu.lansario.weather.db.UserStoreDatabase;
import eu.lansario.weather.db.WidgetDatabase;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Builds the app's singletons for the providers of this package. The providers receive the
 * application context.
 */
public class AppModule {
  // 10 MiB of HTTP responses in cacheDir/http.
  private static final long HTTP_CACHE_SIZE = 10L * 1024 * 1024;

  // No analytics service runs here; the tracker hands events to the Logger.
  public AnalyticsTracker createAnalyticsTracker(Context context) {
    return new AnalyticsTracker();
  }

  public SettingsStore createSettingsStore(Context context) {
    // The application context is cast to Application, which holds in an app process. Passing it
    // means the store does not hold on to an activity.
    return new SettingsStore((Application) context.getApplicationContext());
  }

  public FileLogger createFileLogger(Context context) {
    return new FileLogger(context);
  }

  public UserStoreDatabase createUserStoreDatabase(Context context) {
    // Each Room database has its own file name; changing a name starts an empty database under the
    // new name. Room opens the file on first use, not in build().
    return Room.databaseBuilder(context, UserStoreDatabase.class, "user_store.db").build();
  }

  public CalbevexDatabase createCalbevexDatabase(Context context) {
    return Room.databaseBuilder(context, CalbevexDatabase.class, "calbevex.db").build();
  }

  public WidgetDatabase createWidgetDatabase(Context context) {
    return Room.databaseBuilder(context, WidgetDatabase.class, "widget.db").build();
  }

  // Its content is fetched again from the weather service, so a schema change may drop it.
  public RuntimeDatabase createRuntimeDatabase(Context context) {
    return Room.databaseBuilder(context, RuntimeDatabase.class, "runtime.db")
        .fallbackToDestructiveMigration()
        .build();
  }

  public Cache createHttpCache(Context context) {
    // The cache lives under cacheDir, which the system may clear when storage runs low; OkHttp
    // then starts with an empty cache.
    return new Cache(new File(context.getCacheDir(), "http"), HTTP_CACHE_SIZE);
  }

  public OkHttpClient createHttpClient(Cache cache) {
    // With the cache set, responses the server allows to be cached can be served from disk by this
    // client and by every service built on it.
    return new OkHttpClient.Builder().cache(cache).build();
  }

  public WebService createWebService(OkHttpClient httpClient) {
    return new WebServiceClient(httpClient);
  }

  public CurrentWeatherRepository createCurrentWeatherRepository(WebService webService,
      SettingsStore settingsStore, RuntimeDatabase database) {
    return new CurrentWeatherRepository(webService, settingsStore, database);
  }

  public CalbevexRepository createCalbevexRepository(Context context, WebService webService,
      OkHttpClient httpClient, SettingsStore settingsStore, RuntimeDatabase runtimeDatabase,
      CalbevexDatabase calbevexDatabase) {
    return new CalbevexRepository((Application) context.getApplicationContext(), webService,
        httpClient, settingsStore, runtimeDatabase, calbevexDatabase);
  }

  public WarningsManager createWarningsManager(Context context, SettingsStore settingsStore,
      RuntimeDatabase database, WebService webService) {
    return new WarningsManager((Application) context.getApplicationContext(), settingsStore,
        database, webService);
  }
}
