/*
 * Static setters, each writing one dependency straight into a field of the application. They do no
 * checks, so a null argument is stored as it is.
 */
package app.di;

import app.analytics.AnalyticsTracker;
import app.config.FileLogger;
import app.settings.SettingsStore;

import eu.lansario.weather.LansarioApplication;
import eu.lansario.weather.db.CalbevexDatabase;
import eu.lansario.weather.db.UserStoreDatabase;

import okhttp3.Cache;

/** Sets the injected members of {@link LansarioApplication}. */
public final class LansarioApplicationInjector {
  /**
   * The class has only static methods, so it is never instantiated.
   */
  private LansarioApplicationInjector() {
  }

  /**
   * Each setter overwrites the field, so calling one twice keeps the later value.
   */
  public static void injectAnalyticsTracker(LansarioApplication instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }

  public static void injectSettingsStore(LansarioApplication instance, SettingsStore prefs) {
    instance.prefs = prefs;
  }

  /**
   * The FileLogger is stored in the field named fileLoggingTree.
   */
  public static void injectFileLogger(LansarioApplication instance, FileLogger fileLoggingTree) {
    instance.fileLoggingTree = fileLoggingTree;
  }

  public static void injectUserStoreDatabase(LansarioApplication instance, UserStoreDatabase userStoreDatabase) {
    instance.userStoreDatabase = userStoreDatabase;
  }

  public static void injectCalbevexDatabase(LansarioApplication instance, CalbevexDatabase calbevexDatabase) {
    instance.calbevexDatabase = calbevexDatabase;
  }

  public static void injectHttpCache(LansarioApplication instance, Cache cache) {
    instance.cache = cache;
  }
}
