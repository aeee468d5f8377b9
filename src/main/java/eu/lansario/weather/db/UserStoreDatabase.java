package eu.lansario.weather.db;

import androidx.room.RoomDatabase;

import app.weather.dao.UserLocationDao;

/**
 * The places the user saved. UserStoreDatabase_Impl holds the schema.
 */
public abstract class UserStoreDatabase extends RoomDatabase {
    public abstract UserLocationDao bookmarkDao();
}
