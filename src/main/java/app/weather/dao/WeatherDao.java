package app.weather.dao;

import androidx.lifecycle.LiveData;

import model.ForecastMeta;

import java.util.List;

/**
 * Raw LiveData and List types leave element types unchecked by the compiler.
 */
public interface WeatherDao {

    LiveData observeForecasts();

    Object fetchForecasts(kotlin.coroutines.Continuation cont);

    long insertForecastMeta(ForecastMeta dailyForecast);

    void deleteAllForecasts();

    void insertForecasts(List hourlyForecast);

    LiveData observeLocalities();

    void deleteAllLocalities();

}
