/*
 * Radar frame storage with live and one-shot reads, bulk insert, single update and clearing;
 * watchAll and clear only forward to observeAll and deleteAll.
 */
package app.weather.dao;

import androidx.lifecycle.LiveData;

import model.RadarEntity;

import java.util.List;

public interface RadarFrameDataDao {

    LiveData<List<RadarEntity>> observeAll();

    List<RadarEntity> getAll();

    void insertAll(List<RadarEntity> entities);

    void deleteAll();

    void update(RadarEntity entityToUpdate);

    default LiveData<List<RadarEntity>> watchAll() { return observeAll(); }

    default void clear() { deleteAll(); }
}
