package app.weather.dao;

import model.CachedRecord;

import java.util.List;

/**
 * Persistence for CachedRecord rows: single or bulk insert, reads and clearing.
 */
public interface CachedDataDao {

    long insert(CachedRecord record);

    void insertAll(List<CachedRecord> records);

    void deleteAll();

    List<CachedRecord> getAll();

    List<CachedRecord> getAllCached();

    void reset();
}
