/*
 * Reads, removes and stores WidgetConfig rows by widget id; findByWidgetId and getConfig only call
 * getByWidgetId.
 */
package app.weather.dao;

import model.WidgetConfig;

public interface WidgetRadarDataDao {
    WidgetConfig getByWidgetId(int widgetId);

    void deleteByWidgetId(int widgetId);

    void insert(WidgetConfig data);

    default WidgetConfig findByWidgetId(int widgetId) { return getByWidgetId(widgetId); }

    default WidgetConfig getConfig(int widgetId) { return getByWidgetId(widgetId); }
}
