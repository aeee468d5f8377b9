package app.weather.dao;

import androidx.lifecycle.LiveData;

import model.Meteogram2;

/**
 * Reads, removes and saves the Meteogram2 settings stored for a meteogram widget id.
 */
public interface WidgetCalbevexDao {
    Meteogram2 findByWidgetId(int widgetId);

    LiveData<Meteogram2> getWidgetData(int widgetId);

    void deleteByWidgetId(int widgetId);

    void insert(Meteogram2 data);
}
