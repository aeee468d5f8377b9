package eu.lansario.weather.db;

import androidx.room.RoomDatabase;

import app.weather.dao.CalbevexStore;

/**
 * The bundled meteogram localities (filled from R.raw.localities). CalbevexDatabase_Impl holds the
 * schema.
 */
public abstract class CalbevexDatabase extends RoomDatabase {
    public abstract CalbevexStore calbevexDao();

    public CalbevexStore getCalbevexDao() {
        return calbevexDao();
    }
}
