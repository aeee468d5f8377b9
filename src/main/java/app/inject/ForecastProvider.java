/*
 * Static factory that hands the web service, settings store and runtime database to
 * AppModule.createCurrentWeatherRepository and returns the CurrentWeatherRepository it builds,
 * rejecting a null result through Preconditions.checkNotNull.
 */
package app.inject;

import api.WebService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import eu.lansario.weather.db.RuntimeDatabase;
import app.forecast.CurrentWeatherRepository;
import app.settings.SettingsStore;

public abstract class ForecastProvider implements Factory {
  public static CurrentWeatherRepository provideForecast(AppModule qualifier, WebService webService,
      SettingsStore settingsStore, RuntimeDatabase database) {
    return (CurrentWeatherRepository) Preconditions.checkNotNull(
        qualifier.createCurrentWeatherRepository(webService, settingsStore, database));
  }
}
