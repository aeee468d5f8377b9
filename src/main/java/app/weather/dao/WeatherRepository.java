/*
 * Declares the operations on CalbevexEntity records: station lookup and removal, weather by
 * station, choosing a current station and a LiveData stream. watchAll and getAll only delegate to
 * observeWeatherData and getStations.
 */
package app.weather.dao;

import androidx.lifecycle.LiveData;

import app.weather.model.CalbevexEntity;

import java.util.List;

/**
 * Manage weather data and operations.
 */
public interface WeatherRepository {
    List<CalbevexEntity> getStations();

    void removeStation(int id);

    CalbevexEntity findStation(String id);

    List<CalbevexEntity> getWeatherByStation(String id);

    void setCurrentStation(CalbevexEntity station);

    LiveData<List<CalbevexEntity>> observeWeatherData();

    default LiveData<List<CalbevexEntity>> watchAll() { return observeWeatherData(); }

    default List<CalbevexEntity> getAll() { return getStations(); }
}
