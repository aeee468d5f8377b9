/*
 * Writes each dependency of a WidgetUpdateJobIntentService into the matching field of a given
 * instance, one static setter per field. The setters check nothing and keep no state. A null is
 * stored as given, and a second call overwrites the first. The instance has all its dependencies
 * only once every setter has run, in any order.
 */
package services;

import app.analytics.AnalyticsTracker;
import app.forecast.CurrentWeatherRepository;
import app.forecast.RadarRepository;
import app.settings.SettingsStore;

import eu.lansario.weather.db.CalbevexDatabase;
import eu.lansario.weather.db.RuntimeDatabase;
import eu.lansario.weather.db.WidgetDatabase;
import eu.lansario.weather.service.WidgetUpdateJobIntentService;

import api.WebService;

import okhttp3.OkHttpClient;

/** Sets the injected members of {@link WidgetUpdateJobIntentService}. */
public final class WidgetUpdateJobIntentServiceInjector {
  /**
   * Private and empty, so the class is used only through its static setters.
   */
  private WidgetUpdateJobIntentServiceInjector() {
  }

  public static void injectSettingsStore(WidgetUpdateJobIntentService instance, SettingsStore prefs) {
    instance.prefs = prefs;
  }

  public static void injectRuntimeDatabase(WidgetUpdateJobIntentService instance, RuntimeDatabase db) {
    instance.db = db;
  }

  public static void injectCalbevexDatabase(WidgetUpdateJobIntentService instance, CalbevexDatabase calbevexDb) {
    instance.calbevexDb = calbevexDb;
  }

  public static void injectWidgetDatabase(WidgetUpdateJobIntentService instance, WidgetDatabase database) {
    instance.database = database;
  }

  public static void injectWebService(WidgetUpdateJobIntentService instance, WebService service) {
    instance.service = service;
  }

  public static void injectHttpClient(WidgetUpdateJobIntentService instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  /**
   * The setter's name differs from its target: it stores a RadarRepository in the field named
   * repository.
   */
  public static void injectDataLoader(WidgetUpdateJobIntentService instance, RadarRepository repository) {
    instance.repository = repository;
  }

  public static void injectCurrentWeatherRepository(WidgetUpdateJobIntentService instance, CurrentWeatherRepository currentWeatherRepository) {
    instance.currentWeatherRepository = currentWeatherRepository;
  }

  public static void injectAnalyticsTracker(WidgetUpdateJobIntentService instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }
}
