/*
 * Builds and opens the weather app's SQLite database through Room: it creates ten tables, checks
 * that existing tables match the expected columns, and hands out one lazily created DAO object per
 * accessor. createOpenHelper wraps the schema logic in a RoomOpenHelper delegate. The helper calls
 * createAllTables when the file is first created, calls onValidateSchema after migrations, and
 * calls onOpen on every open, which also starts the invalidation tracker. The same ten table names
 * appear in the create, drop, validate, invalidation-tracker and clear steps, so a table added or
 * renamed in one of them must be changed in all of them. The DAO accessors share this instance as
 * their lock and keep their results in volatile fields.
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

import app.weather.dao.CachedDataDao;
import app.weather.dao.LocalityDao;
import app.weather.dao.CalbevexDaoImpl;
import app.weather.dao.PrecipitationStationDao;
import app.weather.dao.PrecipitationStationDaoImpl;
import app.weather.dao.RadarFrameDataDao;
import app.weather.dao.RadarFrameDataDaoImpl;
import app.weather.dao.TextForecastDaoImpl;
import app.weather.dao.WarningDaoImpl;
import app.weather.dao.WeatherDao;
import app.weather.dao.WeatherDaoImpl;
import app.weather.dao.WeatherRepository;

/**
 * Both warnings are suppressed for the whole class, so new unchecked casts or deprecated calls
 * added here will not produce compiler warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RuntimeDatabase_Impl extends RuntimeDatabase {
  // Cache for the forecastDao accessor. It is volatile so that a value written under the lock in
  // that accessor is seen by the unlocked null check in other threads.
  private volatile WeatherRepository calbevexDaoField;

  // Cache for localityDao. It is null until the first call and then holds the single
  // WeatherDaoImpl for this database.
  private volatile LocalityDao currentWeatherDaoField;

  // Cache for userLocationDao. It uses the same volatile lazy pattern as the other DAO fields.
  private volatile PrecipitationStationDao precipitationStationDaoField;

  // Cache for textForecastDao. It holds a RadarFrameDataDaoImpl once that accessor has been
  // called.
  private volatile RadarFrameDataDao radarFrameDaoField;

  // Cache for precipitationStationDao. It holds a TextForecastDaoImpl once that accessor has been
  // called.
  private volatile CachedDataDao textForecastDaoField;

  // Cache for settingsDao. It holds a WarningDaoImpl once that accessor has been called.
  private volatile WeatherDao warningDaoField;

  // Returns the helper the base class uses for every read and write. The schema callbacks go into
  // a RoomOpenHelper, and the configured factory builds the actual SQLite helper from the context,
  // file name and that callback.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 8 passed to the delegate is the schema version. Opening a file with a lower stored
    // version sends RoomOpenHelper into its upgrade path, which runs migrations or, if that is
    // allowed, dropAllTables followed by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      // Runs once on a new database file, and again after a destructive reset. IF NOT EXISTS lets
      // a repeated run skip tables that are already present.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The column list must match the calbevexData map in onValidateSchema exactly. For
        // example, the declared INTEGER id with PRIMARY KEY NOT NULL matches Column("id",
        // "INTEGER", true, 1, …).
        db.execSQL("CREATE TABLE IF NOT EXISTS `calbevexData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `imageUri` TEXT, `calbevexTimestamp` INTEGER, `lastUpdated` INTEGER)");
        // Columns marked NOT NULL here must be created with notNull true in the validation map,
        // and the others with false. For example, stationId is NOT NULL here and true at its put,
        // while pressure is nullable here and false at its put.
        db.execSQL("CREATE TABLE IF NOT EXISTS `currentWeatherData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `temperature` REAL NOT NULL, `windDirection` TEXT, `windSpeed` INTEGER NOT NULL, `precipitation` REAL NOT NULL, `pressure` REAL, `temperatureB` REAL NOT NULL, `humidity` REAL NOT NULL, `fx` TEXT, `fm` TEXT, `synopN` TEXT, `synopWw` TEXT, `icon` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `currentWeatherStation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationId` TEXT NOT NULL, `stationName` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `currentWeatherStationFavourite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationId` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `textForecast` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localityId` INTEGER, `situationText` TEXT, `forecastText` TEXT, `type` TEXT NOT NULL, `issuer` TEXT, `forecastDate` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `textForecastLocality` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `textForecastLocalityKey` TEXT, `textForecastLocalityName` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `radarFrameData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER, `imageId` TEXT, `imageUrl` TEXT, `imagePath` TEXT, `linetImageId` TEXT, `linetImageUrl` TEXT, `linetImagePath` TEXT)");
        // notificationShown is stored as a NOT NULL INTEGER, so every inserted row must supply a
        // value for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `warning` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regionId` INTEGER NOT NULL, `warningId` TEXT, `level` INTEGER NOT NULL, `text` TEXT, `title` TEXT, `timeStart` INTEGER, `timeStop` INTEGER, `notificationShown` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `warningRegion` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `regionId` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `precipitationStation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `stationId` TEXT, `name` TEXT, `timestamp` INTEGER, `rr1h` REAL, `rr3h` REAL, `rr6h` REAL, `rr12h` REAL, `rr24h` REAL, `locationType` TEXT, `latitude` REAL, `longitude` REAL)");
        // room_master_table holds the identity hash that RoomOpenHelper compares on later opens to
        // detect a schema that differs from the one this class expects.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 with INSERT OR REPLACE keeps a single row, which is overwritten whenever
        // this runs. The hash must equal the identity hash passed as the first string after the
        // delegate, or opening the file will fail the identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ef76b4aa0aa3e847f94361ebaeac3e9d')");
      }

      // Used on destructive migration. It drops all ten data tables but leaves room_master_table,
      // whose row createAllTables then replaces.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `calbevexData`");
        db.execSQL("DROP TABLE IF EXISTS `currentWeatherData`");
        db.execSQL("DROP TABLE IF EXISTS `currentWeatherStation`");
        db.execSQL("DROP TABLE IF EXISTS `currentWeatherStationFavourite`");
        db.execSQL("DROP TABLE IF EXISTS `textForecast`");
        db.execSQL("DROP TABLE IF EXISTS `textForecastLocality`");
        db.execSQL("DROP TABLE IF EXISTS `radarFrameData`");
        db.execSQL("DROP TABLE IF EXISTS `warning`");
        db.execSQL("DROP TABLE IF EXISTS `warningRegion`");
        db.execSQL("DROP TABLE IF EXISTS `precipitationStation`");
        // mCallbacks is null when no callbacks were registered. The indexed loop notifies each
        // registered callback in order that the old data was discarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Called after createAllTables on a new file. It only forwards the event to registered
      // callbacks so they can seed or log a fresh database.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, after creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the open connection in the base class before the tracker starts, because the
        // tracker works through the database it is given.
        mDatabase = db;
        // Sets up the change tracking that the InvalidationTracker from createInvalidationTracker
        // needs before any observer can be notified.
        internalInitInvalidationTracker(db);
        // Callbacks run last, so they see a fully opened and tracked database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration step and removes Room's FTS sync triggers so a migration can
      // change tables without them firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Empty because no work is needed after a migration. Validation is handled separately
      // through onValidateSchema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Compares each table in the open file with the expected layout, one table at a time in
      // creation order. It returns a failed result with an Expected/Found message at the first
      // mismatch, so later tables are not checked once one fails.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The initial capacity equals the column count, five here, so the map does not resize
        // while it is filled.
        final HashMap<String, TableInfo.Column> _columnsCalbevexData = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, declared type, notNull, primary-key position and default
        // value. Position 1 marks id as the first primary-key column and 0 marks a column outside
        // the key. A null default means no DEFAULT clause is expected.
        _columnsCalbevexData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalbevexData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalbevexData.put("imageUri", new TableInfo.Column("imageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalbevexData.put("calbevexTimestamp", new TableInfo.Column("calbevexTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalbevexData.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the expected table has no foreign keys and no indices. Adding either to
        // the CREATE TABLE without adding it here would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalbevexData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalbevexData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalbevexData = new TableInfo("calbevexData", _columnsCalbevexData, _foreignKeysCalbevexData, _indicesCalbevexData);
        // Reads the table's actual columns, foreign keys and indices from the open database so
        // they can be compared with the expected set.
        final TableInfo _existingCalbevexData = TableInfo.read(db, "calbevexData");
        // TableInfo equality covers the table name, columns, foreign keys and indices, so a single
        // changed nullability, for example, fails the whole table.
        if (!_infoCalbevexData.equals(_existingCalbevexData)) {
          // The message names the table and the entity class and prints both layouts, so a failure
          // shows exactly which column differs.
          return new RoomOpenHelper.ValidationResult(false, "calbevexData(eu.lansario.weather.db.entity.CalbevexData).\n"
                  + " Expected:\n" + _infoCalbevexData + "\n"
                  + " Found:\n" + _existingCalbevexData);
        }
        // Capacity 15 matches the fifteen puts that follow.
        final HashMap<String, TableInfo.Column> _columnsCurrentWeatherData = new HashMap<String, TableInfo.Column>(15);
        _columnsCurrentWeatherData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("stationId", new TableInfo.Column("stationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("temperature", new TableInfo.Column("temperature", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("windDirection", new TableInfo.Column("windDirection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("windSpeed", new TableInfo.Column("windSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("precipitation", new TableInfo.Column("precipitation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("pressure", new TableInfo.Column("pressure", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // temperatureB and humidity are non-null REAL, matching their NOT NULL declarations in
        // createAllTables.
        _columnsCurrentWeatherData.put("temperatureB", new TableInfo.Column("temperatureB", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("humidity", new TableInfo.Column("humidity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("fx", new TableInfo.Column("fx", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("fm", new TableInfo.Column("fm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("synopN", new TableInfo.Column("synopN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("synopWw", new TableInfo.Column("synopWw", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherData.put("icon", new TableInfo.Column("icon", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentWeatherData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentWeatherData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentWeatherData = new TableInfo("currentWeatherData", _columnsCurrentWeatherData, _foreignKeysCurrentWeatherData, _indicesCurrentWeatherData);
        final TableInfo _existingCurrentWeatherData = TableInfo.read(db, "currentWeatherData");
        if (!_infoCurrentWeatherData.equals(_existingCurrentWeatherData)) {
          return new RoomOpenHelper.ValidationResult(false, "currentWeatherData(eu.lansario.weather.db.entity.CurrentWeatherData).\n"
                  + " Expected:\n" + _infoCurrentWeatherData + "\n"
                  + " Found:\n" + _existingCurrentWeatherData);
        }
        final HashMap<String, TableInfo.Column> _columnsCurrentWeatherStation = new HashMap<String, TableInfo.Column>(5);
        _columnsCurrentWeatherStation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherStation.put("stationId", new TableInfo.Column("stationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherStation.put("stationName", new TableInfo.Column("stationName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherStation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherStation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentWeatherStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentWeatherStation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentWeatherStation = new TableInfo("currentWeatherStation", _columnsCurrentWeatherStation, _foreignKeysCurrentWeatherStation, _indicesCurrentWeatherStation);
        final TableInfo _existingCurrentWeatherStation = TableInfo.read(db, "currentWeatherStation");
        if (!_infoCurrentWeatherStation.equals(_existingCurrentWeatherStation)) {
          return new RoomOpenHelper.ValidationResult(false, "currentWeatherStation(eu.lansario.weather.db.entity.CurrentWeatherStation).\n"
                  + " Expected:\n" + _infoCurrentWeatherStation + "\n"
                  + " Found:\n" + _existingCurrentWeatherStation);
        }
        // Only two columns. stationId is nullable here, unlike in currentWeatherStation where it
        // is declared NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCurrentWeatherStationFavourite = new HashMap<String, TableInfo.Column>(2);
        _columnsCurrentWeatherStationFavourite.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWeatherStationFavourite.put("stationId", new TableInfo.Column("stationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentWeatherStationFavourite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentWeatherStationFavourite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentWeatherStationFavourite = new TableInfo("currentWeatherStationFavourite", _columnsCurrentWeatherStationFavourite, _foreignKeysCurrentWeatherStationFavourite, _indicesCurrentWeatherStationFavourite);
        final TableInfo _existingCurrentWeatherStationFavourite = TableInfo.read(db, "currentWeatherStationFavourite");
        if (!_infoCurrentWeatherStationFavourite.equals(_existingCurrentWeatherStationFavourite)) {
          return new RoomOpenHelper.ValidationResult(false, "currentWeatherStationFavourite(eu.lansario.weather.db.entity.CurrentWeatherStationFavourite).\n"
                  + " Expected:\n" + _infoCurrentWeatherStationFavourite + "\n"
                  + " Found:\n" + _existingCurrentWeatherStationFavourite);
        }
        final HashMap<String, TableInfo.Column> _columnsTextForecast = new HashMap<String, TableInfo.Column>(7);
        _columnsTextForecast.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextForecast.put("localityId", new TableInfo.Column("localityId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextForecast.put("situationText", new TableInfo.Column("situationText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextForecast.put("forecastText", new TableInfo.Column("forecastText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // type is the only non-null column besides id in textForecast, which matches TEXT NOT NULL
        // in createAllTables.
        _columnsTextForecast.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextForecast.put("issuer", new TableInfo.Column("issuer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextForecast.put("forecastDate", new TableInfo.Column("forecastDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextForecast = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTextForecast = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTextForecast = new TableInfo("textForecast", _columnsTextForecast, _foreignKeysTextForecast, _indicesTextForecast);
        final TableInfo _existingTextForecast = TableInfo.read(db, "textForecast");
        if (!_infoTextForecast.equals(_existingTextForecast)) {
          return new RoomOpenHelper.ValidationResult(false, "textForecast(eu.lansario.weather.db.entity.TextForecast).\n"
                  + " Expected:\n" + _infoTextForecast + "\n"
                  + " Found:\n" + _existingTextForecast);
        }
        final HashMap<String, TableInfo.Column> _columnsTextForecastLocality = new HashMap<String, TableInfo.Column>(3);
        _columnsTextForecastLocality.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextForecastLocality.put("textForecastLocalityKey", new TableInfo.Column("textForecastLocalityKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTextForecastLocality.put("textForecastLocalityName", new TableInfo.Column("textForecastLocalityName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextForecastLocality = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTextForecastLocality = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTextForecastLocality = new TableInfo("textForecastLocality", _columnsTextForecastLocality, _foreignKeysTextForecastLocality, _indicesTextForecastLocality);
        final TableInfo _existingTextForecastLocality = TableInfo.read(db, "textForecastLocality");
        if (!_infoTextForecastLocality.equals(_existingTextForecastLocality)) {
          return new RoomOpenHelper.ValidationResult(false, "textForecastLocality(eu.lansario.weather.db.entity.TextForecastLocality).\n"
                  + " Expected:\n" + _infoTextForecastLocality + "\n"
                  + " Found:\n" + _existingTextForecastLocality);
        }
        final HashMap<String, TableInfo.Column> _columnsRadarFrameData = new HashMap<String, TableInfo.Column>(8);
        _columnsRadarFrameData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadarFrameData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadarFrameData.put("imageId", new TableInfo.Column("imageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadarFrameData.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadarFrameData.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadarFrameData.put("linetImageId", new TableInfo.Column("linetImageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadarFrameData.put("linetImageUrl", new TableInfo.Column("linetImageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadarFrameData.put("linetImagePath", new TableInfo.Column("linetImagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRadarFrameData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRadarFrameData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRadarFrameData = new TableInfo("radarFrameData", _columnsRadarFrameData, _foreignKeysRadarFrameData, _indicesRadarFrameData);
        final TableInfo _existingRadarFrameData = TableInfo.read(db, "radarFrameData");
        if (!_infoRadarFrameData.equals(_existingRadarFrameData)) {
          return new RoomOpenHelper.ValidationResult(false, "radarFrameData(eu.lansario.weather.db.entity.RadarFrameData).\n"
                  + " Expected:\n" + _infoRadarFrameData + "\n"
                  + " Found:\n" + _existingRadarFrameData);
        }
        final HashMap<String, TableInfo.Column> _columnsWarning = new HashMap<String, TableInfo.Column>(9);
        _columnsWarning.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // regionId here is a non-null INTEGER, while warningRegion declares its regionId as
        // nullable TEXT. Each table is checked against its own map.
        _columnsWarning.put("regionId", new TableInfo.Column("regionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarning.put("warningId", new TableInfo.Column("warningId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarning.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarning.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarning.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarning.put("timeStart", new TableInfo.Column("timeStart", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarning.put("timeStop", new TableInfo.Column("timeStop", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarning.put("notificationShown", new TableInfo.Column("notificationShown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWarning = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWarning = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWarning = new TableInfo("warning", _columnsWarning, _foreignKeysWarning, _indicesWarning);
        final TableInfo _existingWarning = TableInfo.read(db, "warning");
        if (!_infoWarning.equals(_existingWarning)) {
          return new RoomOpenHelper.ValidationResult(false, "warning(eu.lansario.weather.db.entity.Warning).\n"
                  + " Expected:\n" + _infoWarning + "\n"
                  + " Found:\n" + _existingWarning);
        }
        final HashMap<String, TableInfo.Column> _columnsWarningRegion = new HashMap<String, TableInfo.Column>(2);
        _columnsWarningRegion.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWarningRegion.put("regionId", new TableInfo.Column("regionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWarningRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWarningRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWarningRegion = new TableInfo("warningRegion", _columnsWarningRegion, _foreignKeysWarningRegion, _indicesWarningRegion);
        final TableInfo _existingWarningRegion = TableInfo.read(db, "warningRegion");
        if (!_infoWarningRegion.equals(_existingWarningRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "warningRegion(eu.lansario.weather.db.entity.WarningRegion).\n"
                  + " Expected:\n" + _infoWarningRegion + "\n"
                  + " Found:\n" + _existingWarningRegion);
        }
        // Capacity 13 matches the thirteen columns of precipitationStation. Every column except id
        // is nullable.
        final HashMap<String, TableInfo.Column> _columnsPrecipitationStation = new HashMap<String, TableInfo.Column>(13);
        _columnsPrecipitationStation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("stationId", new TableInfo.Column("stationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("rr1h", new TableInfo.Column("rr1h", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("rr3h", new TableInfo.Column("rr3h", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("rr6h", new TableInfo.Column("rr6h", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("rr12h", new TableInfo.Column("rr12h", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("rr24h", new TableInfo.Column("rr24h", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("locationType", new TableInfo.Column("locationType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrecipitationStation.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrecipitationStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrecipitationStation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrecipitationStation = new TableInfo("precipitationStation", _columnsPrecipitationStation, _foreignKeysPrecipitationStation, _indicesPrecipitationStation);
        final TableInfo _existingPrecipitationStation = TableInfo.read(db, "precipitationStation");
        if (!_infoPrecipitationStation.equals(_existingPrecipitationStation)) {
          return new RoomOpenHelper.ValidationResult(false, "precipitationStation(eu.lansario.weather.db.entity.PrecipitationStation).\n"
                  + " Expected:\n" + _infoPrecipitationStation + "\n"
                  + " Found:\n" + _existingPrecipitationStation);
        }
        // Reached only when all ten tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ef76b4aa0aa3e847f94361ebaeac3e9d", "3f9c2d37deecb2d96d1ad42c656bbd7a");
    // The helper configuration takes the file name from the Room configuration, so all instances
    // opened with the same name share one file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper, so the builder controls which SQLite
    // implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every table whose changes observers can watch. A table missing from this list would
  // never notify observers when its rows change.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because there are no FTS tables whose shadow tables need mapping.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema defines no views that depend on tables.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "calbevexData","currentWeatherData","currentWeatherStation","currentWeatherStationFavourite","textForecast","textForecastLocality","radarFrameData","warning","warningRegion","precipitationStation");
  }

  // Deletes all rows from every data table in one transaction and then compacts the file. The
  // schema and room_master_table are kept.
  @Override
  public void clearAllTables() {
    // Fails on the main thread, because the deletes and VACUUM can block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Grouping the ten DELETEs in one transaction means a failure in any of them rolls back the
      // earlier ones too.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `calbevexData`");
      _db.execSQL("DELETE FROM `currentWeatherData`");
      _db.execSQL("DELETE FROM `currentWeatherStation`");
      _db.execSQL("DELETE FROM `currentWeatherStationFavourite`");
      _db.execSQL("DELETE FROM `textForecast`");
      _db.execSQL("DELETE FROM `textForecastLocality`");
      _db.execSQL("DELETE FROM `radarFrameData`");
      _db.execSQL("DELETE FROM `warning`");
      _db.execSQL("DELETE FROM `warningRegion`");
      _db.execSQL("DELETE FROM `precipitationStation`");
      // Reached only if every DELETE succeeded. Without this mark, endTransaction rolls back all
      // of them.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is closed even when a DELETE throws.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open, this
      // call's endTransaction leaves it open and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation needs, so Room can
  // check at build time that those converters are supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WeatherRepository.class, CalbevexDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LocalityDao.class, WeatherDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PrecipitationStationDao.class, PrecipitationStationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RadarFrameDataDao.class, RadarFrameDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CachedDataDao.class, TextForecastDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WeatherDao.class, WarningDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, so no auto-migration specs are needed.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so schema changes from older versions rely on migrations supplied
  // elsewhere or on destructive fallback.
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking creates at most one CalbevexDaoImpl per database instance. The lock is
  // taken only on the first calls, until the field is set.
  @Override
  public WeatherRepository forecastDao() {
    if (calbevexDaoField != null) {
      return calbevexDaoField;
    } else {
      synchronized(this) {
        if(calbevexDaoField == null) {
          calbevexDaoField = new CalbevexDaoImpl(this);
        }
        return calbevexDaoField;
      }
    }
  }

  // Uses the same double-checked lazy creation as forecastDao, building a WeatherDaoImpl on first
  // use and returning the cached instance afterwards.
  @Override
  public LocalityDao localityDao() {
    if (currentWeatherDaoField != null) {
      return currentWeatherDaoField;
    } else {
      synchronized(this) {
        if(currentWeatherDaoField == null) {
          currentWeatherDaoField = new WeatherDaoImpl(this);
        }
        return currentWeatherDaoField;
      }
    }
  }

  // Uses the same lazy pattern: one PrecipitationStationDaoImpl is created under this object's
  // lock and reused afterwards.
  @Override
  public PrecipitationStationDao userLocationDao() {
    if (precipitationStationDaoField != null) {
      return precipitationStationDaoField;
    } else {
      synchronized(this) {
        if(precipitationStationDaoField == null) {
          precipitationStationDaoField = new PrecipitationStationDaoImpl(this);
        }
        return precipitationStationDaoField;
      }
    }
  }

  // Uses the same lazy pattern: one RadarFrameDataDaoImpl is created on first call and reused
  // afterwards.
  @Override
  public RadarFrameDataDao textForecastDao() {
    if (radarFrameDaoField != null) {
      return radarFrameDaoField;
    } else {
      synchronized(this) {
        if(radarFrameDaoField == null) {
          radarFrameDaoField = new RadarFrameDataDaoImpl(this);
        }
        return radarFrameDaoField;
      }
    }
  }

  // Uses the same lazy pattern: one TextForecastDaoImpl is created on first call and reused
  // afterwards.
  @Override
  public CachedDataDao precipitationStationDao() {
    if (textForecastDaoField != null) {
      return textForecastDaoField;
    } else {
      synchronized(this) {
        if(textForecastDaoField == null) {
          textForecastDaoField = new TextForecastDaoImpl(this);
        }
        return textForecastDaoField;
      }
    }
  }

  // Uses the same lazy pattern: one WarningDaoImpl is created on first call. Because all accessors
  // lock on this object, creating different DAOs at the same time is serialized.
  @Override
  public WeatherDao settingsDao() {
    if (warningDaoField != null) {
      return warningDaoField;
    } else {
      synchronized(this) {
        if(warningDaoField == null) {
          warningDaoField = new WarningDaoImpl(this);
        }
        return warningDaoField;
      }
    }
  }
}
