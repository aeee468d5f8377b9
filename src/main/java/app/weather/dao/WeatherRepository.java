package app.weather.dao;

import androidx.lifecycle.LiveData;

import app.weather.model.CalbevexEntity;

import java.util.List;

/**
 * Manage weather data and operations.
 */
public interface WeatherRepository {
    List getStations();

    /**
     * Takes an int id, while findStation and getWeatherByStation take a String.
     */
    void removeStation(int id);

    CalbevexEntity findStation(String id);

    List getWeatherByStation(String id);

    void setCurrentStation(CalbevexEntity station);

    LiveData observeWeatherData();
}
