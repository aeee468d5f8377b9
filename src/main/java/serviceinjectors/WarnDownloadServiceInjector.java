package serviceinjectors;

import eu.lansario.weather.service.WarnDownloadService;

/**
 * Injector of {@link WarnDownloadService}; the service component implements it.
 */
public interface WarnDownloadServiceInjector {
  void injectWarnDownloadService(WarnDownloadService service);
}
