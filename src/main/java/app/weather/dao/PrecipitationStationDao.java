/*
 * Contract for bulk inserting, clearing and listing precipitation stations, implemented over Room
 * by PrecipitationStationDaoImpl.
 */
package app.weather.dao;

import eu.lansario.weather.db.entity.PrecipitationStation;

import java.util.List;

public interface PrecipitationStationDao {
    void insertAll(List<PrecipitationStation> stations);

    void deleteAll();

    List<PrecipitationStation> getAll();
}
