/*
 * Static setters for the two injected members of WarnDownloadService, the analytics tracker and
 * the warnings manager. Each one assigns a distinct public field without checking it.
 */
package services;

import app.analytics.AnalyticsTracker;
import app.forecast.WarningsManager;

import eu.lansario.weather.service.WarnDownloadService;

/** Sets the injected members of {@link WarnDownloadService}. */
public final class WarnDownloadServiceInjector {
  private WarnDownloadServiceInjector() {
  }

  public static void injectAnalyticsTracker(WarnDownloadService instance, AnalyticsTracker analytics) {
    instance.analytics = analytics;
  }

  /**
   * The manager is stored in the service's warningsRepository field.
   */
  public static void injectWarningsManager(WarnDownloadService instance, WarningsManager warningsRepository) {
    instance.warningsRepository = warningsRepository;
  }
}
