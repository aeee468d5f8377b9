/*
 * Declares storage for current-weather readings, stations and favourite stations. Readings and
 * stations have insert, clear and list-read methods, while favourites are added, removed and
 * tested one station id at a time. Only readings and favourites are offered as LiveData.
 */
package app.weather.dao;

import androidx.lifecycle.LiveData;

import app.weather.model.CurrentWeatherEntity;
import app.weather.model.Favorite;
import app.weather.model.ForecastData;

import java.util.List;

/**
 * Current weather: the stations, their latest readings and the favourite stations. Callers name
 * some methods otherwise; those defaults forward to the method they mean.
 */
public interface LocalityDao {

    LiveData<List<CurrentWeatherEntity>> observeWeatherData();

    void clearWeatherData();

    List<CurrentWeatherEntity> getWeatherData();

    LiveData<List<Favorite>> observeFavourites();

    void deleteFavourite(String stationId);

    void insertStations(List<ForecastData> stations);

    boolean isFavourite(String stationId);

    void clearStations();

    List<ForecastData> getStations();

    void insertWeatherData(List<CurrentWeatherEntity> data);

    void insertFavourite(Favorite favorite);

    default void deleteAll() { clearWeatherData(); }

    default void insertAll(List<CurrentWeatherEntity> data) { insertWeatherData(data); }

    /**
     * getAll, loadNames and loadSensors all return the same getStations list.
     */
    default List<ForecastData> getAll() { return getStations(); }

    default List<CurrentWeatherEntity> loadAll() { return getWeatherData(); }

    /**
     * Returns current readings, the same list as loadAll, not ForecastData stations.
     */
    default List<CurrentWeatherEntity> loadStations() { return getWeatherData(); }

    default List<ForecastData> loadNames() { return getStations(); }

    default List<ForecastData> loadSensors() { return getStations(); }
}
