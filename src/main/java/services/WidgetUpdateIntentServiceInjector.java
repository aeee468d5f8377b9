/*
 * Fills the nine members that the widget update service needs: settings store, three databases,
 * web service, HTTP client, radar and current-weather repositories, and analytics tracker. Each
 * static setter assigns one public field directly and returns, with no null check. Every setter
 * writes a different field, so the order of the calls makes no difference to the result.
 */
package services;

import app.analytics.AnalyticsTracker;
import app.forecast.CurrentWeatherRepository;
import app.forecast.RadarRepository;
import app.settings.SettingsStore;

import eu.lansario.weather.db.CalbevexDatabase;
import eu.lansario.weather.db.RuntimeDatabase;
import eu.lansario.weather.db.WidgetDatabase;
import eu.lansario.weather.service.WidgetUpdateIntentService;

import api.WebService;

import okhttp3.OkHttpClient;

/** Sets the injected members of {@link WidgetUpdateIntentService}. */
public final class WidgetUpdateIntentServiceInjector {
  private WidgetUpdateIntentServiceInjector() {
  }

  public static void injectSettingsStore(WidgetUpdateIntentService instance, SettingsStore prefs) {
    instance.prefs = prefs;
  }

  /**
   * RuntimeDatabase, CalbevexDatabase and WidgetDatabase each go to their own field: db,
   * calbevexDb and database.
   */
  public static void injectRuntimeDatabase(WidgetUpdateIntentService instance, RuntimeDatabase db) {
    instance.db = db;
  }

  public static void injectCalbevexDatabase(WidgetUpdateIntentService instance, CalbevexDatabase calbevexDb) {
    instance.calbevexDb = calbevexDb;
  }

  public static void injectWidgetDatabase(WidgetUpdateIntentService instance, WidgetDatabase database) {
    instance.database = database;
  }

  public static void injectWebService(WidgetUpdateIntentService instance, WebService service) {
    instance.service = service;
  }

  /**
   * The OkHttpClient is kept apart from the WebService, in its own okHttpClient field.
   */
  public static void injectHttpClient(WidgetUpdateIntentService instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  /**
   * The radar repository goes into the field named repository. The current-weather repository has
   * a separate field, set below.
   */
  public static void injectDataLoader(WidgetUpdateIntentService instance, RadarRepository repository) {
    instance.repository = repository;
  }

  public static void injectCurrentWeatherRepository(WidgetUpdateIntentService instance, CurrentWeatherRepository currentWeatherRepository) {
    instance.currentWeatherRepository = currentWeatherRepository;
  }

  public static void injectAnalyticsTracker(WidgetUpdateIntentService instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }
}
