/*
 * Lets Room create, open and check the SQLite file behind WidgetDatabase, at schema version 1,
 * with one settings table for each of three widget kinds. createOpenHelper gives Room a delegate
 * that creates and drops all three tables together and validates them one after another.
 * createInvalidationTracker watches the same three tables, so a write to any of them reaches its
 * observers. clearAllTables empties all three in one transaction. The three DAO getters each build
 * their implementation lazily, and all of them lock on this database object.
 */
package eu.lansario.weather.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.weather.dao.WidgetCalbevexDao;
import app.weather.dao.WidgetCalbevexDaoImpl;
import app.weather.dao.WidgetRadarDataDao;
import app.weather.dao.WidgetRadarDataDaoImpl;
import app.weather.dao.WidgetWeatherDao;
import app.weather.dao.WidgetWeatherDaoImpl;

/**
 * Schema version 1 of WidgetDatabase: the settings tables of the three widget kinds, in the style of RuntimeDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetDatabase_Impl extends WidgetDatabase {
  // Each DAO field is volatile, so the unlocked read in its getter sees the object only after
  // construction completes.
  private volatile WidgetWeatherDao _widgetWeatherDao;

  private volatile WidgetRadarDataDao _widgetRadarDataDao;

  private volatile WidgetCalbevexDao _widgetCalbevexDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1. When an existing file is opened, room_master_table must hold a hash equal to one
    // of the two strings after the delegate, or Room refuses it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Every table keys rows by an AUTOINCREMENT id, and widgetId is only NOT NULL. No unique
        // index is declared, so the schema itself lets two rows carry the same widgetId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `widgetCurrentWeatherData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widgetId` INTEGER NOT NULL, `stationId` TEXT, `closestStation` INTEGER NOT NULL, `details` INTEGER NOT NULL, `wind` INTEGER NOT NULL, `openCalbevex` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `widgetRadarData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widgetId` INTEGER NOT NULL)");
        // locationId is a nullable INTEGER with no foreign key, so the schema does not tie it to
        // any row in another database.
        db.execSQL("CREATE TABLE IF NOT EXISTS `widgetCalbevexData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widgetId` INTEGER NOT NULL, `locationId` INTEGER, `calbevexType` TEXT, `temperatureEnabled` INTEGER NOT NULL, `pressureEnabled` INTEGER NOT NULL, `humidityEnabled` INTEGER NOT NULL, `windEnabled` INTEGER NOT NULL, `precipitationEnabled` INTEGER NOT NULL, `cloudEnabled` INTEGER NOT NULL, `snowEnabled` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash equals the first string passed to RoomOpenHelper, which keeps a new file
        // valid on its next open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dfe1f98ca81129c972b3a5eb6bf86261')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // All three tables are dropped before callbacks hear of the destructive migration, so each
        // callback sees an empty schema.
        db.execSQL("DROP TABLE IF EXISTS `widgetCurrentWeatherData`");
        db.execSQL("DROP TABLE IF EXISTS `widgetRadarData`");
        db.execSQL("DROP TABLE IF EXISTS `widgetCalbevexData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        // Tracking starts before any callback's onOpen receives the database.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops triggers Room uses to keep full-text tables in sync, before a migration changes
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Seven columns. Only id (primary-key position 1) and stationId, the one nullable TEXT
        // column, differ from the others, which are NOT NULL INTEGERs with position 0.
        final HashMap<String, TableInfo.Column> _columnsWidgetCurrentWeatherData = new HashMap<String, TableInfo.Column>(7);
        _columnsWidgetCurrentWeatherData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCurrentWeatherData.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCurrentWeatherData.put("stationId", new TableInfo.Column("stationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCurrentWeatherData.put("closestStation", new TableInfo.Column("closestStation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCurrentWeatherData.put("details", new TableInfo.Column("details", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCurrentWeatherData.put("wind", new TableInfo.Column("wind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCurrentWeatherData.put("openCalbevex", new TableInfo.Column("openCalbevex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoWidgetCurrentWeatherData = new TableInfo("widgetCurrentWeatherData", _columnsWidgetCurrentWeatherData, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingWidgetCurrentWeatherData = TableInfo.read(db, "widgetCurrentWeatherData");
        // Validation returns at the first table that differs. A file wrong in both
        // widgetCurrentWeatherData and widgetCalbevexData reports only the first of them.
        if (!_infoWidgetCurrentWeatherData.equals(_existingWidgetCurrentWeatherData)) {
          return new RoomOpenHelper.ValidationResult(false, "widgetCurrentWeatherData(model.WidgetLocation).\n"
                  + " Expected:\n" + _infoWidgetCurrentWeatherData + "\n"
                  + " Found:\n" + _existingWidgetCurrentWeatherData);
        }
        // Two columns, both NOT NULL INTEGERs, and id is the primary key.
        final HashMap<String, TableInfo.Column> _columnsWidgetRadarData = new HashMap<String, TableInfo.Column>(2);
        _columnsWidgetRadarData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetRadarData.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoWidgetRadarData = new TableInfo("widgetRadarData", _columnsWidgetRadarData, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingWidgetRadarData = TableInfo.read(db, "widgetRadarData");
        if (!_infoWidgetRadarData.equals(_existingWidgetRadarData)) {
          return new RoomOpenHelper.ValidationResult(false, "widgetRadarData(model.WidgetConfig).\n"
                  + " Expected:\n" + _infoWidgetRadarData + "\n"
                  + " Found:\n" + _existingWidgetRadarData);
        }
        // Eleven columns: locationId and calbevexType may be null, and the seven flag columns and
        // widgetId are NOT NULL integers.
        final HashMap<String, TableInfo.Column> _columnsWidgetCalbevexData = new HashMap<String, TableInfo.Column>(11);
        _columnsWidgetCalbevexData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("locationId", new TableInfo.Column("locationId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("calbevexType", new TableInfo.Column("calbevexType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("temperatureEnabled", new TableInfo.Column("temperatureEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("pressureEnabled", new TableInfo.Column("pressureEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("humidityEnabled", new TableInfo.Column("humidityEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("windEnabled", new TableInfo.Column("windEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("precipitationEnabled", new TableInfo.Column("precipitationEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("cloudEnabled", new TableInfo.Column("cloudEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidgetCalbevexData.put("snowEnabled", new TableInfo.Column("snowEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoWidgetCalbevexData = new TableInfo("widgetCalbevexData", _columnsWidgetCalbevexData, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingWidgetCalbevexData = TableInfo.read(db, "widgetCalbevexData");
        if (!_infoWidgetCalbevexData.equals(_existingWidgetCalbevexData)) {
          return new RoomOpenHelper.ValidationResult(false, "widgetCalbevexData(model.Meteogram2).\n"
                  + " Expected:\n" + _infoWidgetCalbevexData + "\n"
                  + " Found:\n" + _existingWidgetCalbevexData);
        }
        // Reached only when all three tables match what the entities describe.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dfe1f98ca81129c972b3a5eb6bf86261", "ee6c71b6c6e093f1859922c95e4a8fcb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names passed here must match the created tables, or writes to an unlisted table would
    // not reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "widgetCurrentWeatherData","widgetRadarData","widgetCalbevexData");
  }

  @Override
  public void clearAllTables() {
    // Room throws when this is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction. If one throws, setTransactionSuccessful is never
      // reached, so endTransaction rolls back every delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `widgetCurrentWeatherData`");
      _db.execSQL("DELETE FROM `widgetRadarData`");
      _db.execSQL("DELETE FROM `widgetCalbevexData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies the log into the main file. VACUUM runs only when no outer
      // transaction remains, since SQLite forbids it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO interface to the converter classes its implementation needs, which Room checks
    // against those supplied at build time. Here the current-weather entry comes from
    // requiredConverters.
    _typeConvertersMap.put(WidgetWeatherDao.class, WidgetWeatherDaoImpl.requiredConverters());
    _typeConvertersMap.put(WidgetRadarDataDao.class, WidgetRadarDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WidgetCalbevexDao.class, WidgetCalbevexDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: no automatic migrations exist at version 1.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public WidgetWeatherDao widgetLocationDao() {
    // The fast path skips the lock. The re-check inside the synchronized block keeps concurrent
    // first calls to one WidgetWeatherDaoImpl.
    if (_widgetWeatherDao != null) {
      return _widgetWeatherDao;
    } else {
      synchronized(this) {
        if(_widgetWeatherDao == null) {
          _widgetWeatherDao = new WidgetWeatherDaoImpl(this);
        }
        return _widgetWeatherDao;
      }
    }
  }

  @Override
  public WidgetRadarDataDao widgetConfigDao() {
    if (_widgetRadarDataDao != null) {
      return _widgetRadarDataDao;
    } else {
      // Locks on the same object as the other two getters, so first calls to different DAOs wait
      // on one another briefly.
      synchronized(this) {
        if(_widgetRadarDataDao == null) {
          _widgetRadarDataDao = new WidgetRadarDataDaoImpl(this);
        }
        return _widgetRadarDataDao;
      }
    }
  }

  @Override
  public WidgetCalbevexDao widgetDao() {
    if (_widgetCalbevexDao != null) {
      return _widgetCalbevexDao;
    } else {
      // Once the field is set, later calls return it without locking, so the one
      // WidgetCalbevexDaoImpl is shared by all callers.
      synchronized(this) {
        if(_widgetCalbevexDao == null) {
          _widgetCalbevexDao = new WidgetCalbevexDaoImpl(this);
        }
        return _widgetCalbevexDao;
      }
    }
  }
}
