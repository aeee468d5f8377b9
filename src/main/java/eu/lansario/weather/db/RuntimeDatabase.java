package eu.lansario.weather.db;

import androidx.room.RoomDatabase;

import app.weather.dao.CachedDataDao;
import app.weather.dao.LocalityDao;
import app.weather.dao.PrecipitationStationDao;
import app.weather.dao.RadarFrameDataDao;
import app.weather.dao.WeatherDao;
import app.weather.dao.WeatherRepository;

/**
 * Data fetched from the weather service: meteogram images, current weather, precipitation
 * stations, radar frames, text forecasts and warnings. RuntimeDatabase_Impl holds the schema. The
 * accessor names don't say what they hold (forecastDao holds meteogram images, textForecastDao
 * radar frames, precipitationStationDao text forecasts, userLocationDao precipitation stations,
 * localityDao current weather, settingsDao warnings); the getters serve Kotlin's property form.
 */
public abstract class RuntimeDatabase extends RoomDatabase {
    public abstract WeatherRepository forecastDao();

    public abstract LocalityDao localityDao();

    public abstract PrecipitationStationDao userLocationDao();

    public abstract RadarFrameDataDao textForecastDao();

    public abstract CachedDataDao precipitationStationDao();

    public abstract WeatherDao settingsDao();

    public WeatherRepository getForecastDao() {
        return forecastDao();
    }

    public RadarFrameDataDao getTextForecastDao() {
        return textForecastDao();
    }

    public CachedDataDao getPrecipitationStationDao() {
        return precipitationStationDao();
    }
}
