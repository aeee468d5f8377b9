/*
 * Interface for reading, deleting and storing a WidgetLocation by widget id, whose default methods
 * simply forward to the three abstract ones.
 */
package app.weather.dao;

import model.WidgetLocation;

public interface WidgetWeatherDao {
    WidgetLocation getWidgetWeather(int widgetId);

    void deleteWidgetWeather(int widgetId);

    void insertWidgetWeather(WidgetLocation data);

    default WidgetLocation findByWidgetId(int widgetId) { return getWidgetWeather(widgetId); }

    default WidgetLocation getByWidgetId(int widgetId) { return getWidgetWeather(widgetId); }

    default void deleteByWidgetId(int widgetId) { deleteWidgetWeather(widgetId); }

    default void insert(WidgetLocation data) { insertWidgetWeather(data); }
}
