package eu.lansario.weather.db;

import androidx.room.RoomDatabase;

import app.weather.dao.WidgetCalbevexDao;
import app.weather.dao.WidgetRadarDataDao;
import app.weather.dao.WidgetWeatherDao;

/**
 * The settings of the home-screen widgets: current weather (widgetLocationDao), radar
 * (widgetConfigDao) and meteogram (widgetDao). WidgetDatabase_Impl holds the schema; the getters
 * serve Kotlin's property form.
 */
public abstract class WidgetDatabase extends RoomDatabase {
    public abstract WidgetWeatherDao widgetLocationDao();

    public abstract WidgetRadarDataDao widgetConfigDao();

    public abstract WidgetCalbevexDao widgetDao();

    public WidgetWeatherDao getWidgetLocationDao() {
        return widgetLocationDao();
    }

    public WidgetRadarDataDao getWidgetConfigDao() {
        return widgetConfigDao();
    }

    public WidgetCalbevexDao getWidgetDao() {
        return widgetDao();
    }
}
