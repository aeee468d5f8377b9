package app.weather.dao;

import eu.lansario.weather.db.entity.TextForecast;
import model.CachedRecord;

import java.util.List;

/**
 * Persistence for text forecasts (TextForecast) and their localities (CachedRecord): single or
 * bulk insert, reads and clearing.
 */
public interface CachedDataDao {

    long insert(CachedRecord record);

    void insertAll(List<TextForecast> records);

    void deleteAll();

    List<TextForecast> getAll();

    List<CachedRecord> getAllCached();

    void reset();
}
