package app.weather.dao;

import model.WidgetLocation;

/**
 * Reads, removes and saves the WidgetLocation stored for a widget id.
 */
public interface WidgetWeatherDao {
    WidgetLocation getWidgetWeather(int widgetId);

    void deleteWidgetWeather(int widgetId);

    void insertWidgetWeather(WidgetLocation data);
}
