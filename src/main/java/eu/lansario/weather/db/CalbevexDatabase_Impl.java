/*
 * Lets Room create, open and check the SQLite file behind CalbevexDatabase, at schema version 1
 * with one table, locality. createOpenHelper hands Room a delegate that creates, drops, opens and
 * validates that table, and builds the open helper from the configuration's context, name and
 * factory. createInvalidationTracker makes Room watch locality so that observers learn of writes.
 * clearAllTables empties the table, and calbevexDao lazily creates one CalbevexStoreImpl that all
 * callers share.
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

import app.weather.dao.CalbevexStore;
import app.weather.dao.CalbevexStoreImpl;

/**
 * Schema version 1 of CalbevexDatabase: the locality table, in the style of RuntimeDatabase_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalbevexDatabase_Impl extends CalbevexDatabase {
  // Volatile so that the unlocked read in calbevexDao sees the store only once it is fully
  // constructed.
  private volatile CalbevexStore _calbevexStore;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. When an existing file is opened, its hash stored in
    // room_master_table must equal one of the two strings passed after the delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // id is the sole primary key without AUTOINCREMENT, so rows keep the ids their inserter
        // gives them, and a second insert with the same id breaks the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `locality` (`id` INTEGER NOT NULL, `name` TEXT, `niceName` TEXT, `hidden` INTEGER NOT NULL, `rank` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `favorite` INTEGER NOT NULL, `widgetId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for id 42, so creating the tables again overwrites
        // the stored hash instead of adding a second one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f7bdb48e0813ca2046ed3431577300c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `locality`");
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
        // The invalidation tracker is set up before any callback's onOpen sees the database.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Nine entries, one per created column. Each gives the SQL type, NOT NULL, primary-key
        // position (1 for id, 0 otherwise), no default, and entity origin.
        final HashMap<String, TableInfo.Column> _columnsLocality = new HashMap<String, TableInfo.Column>(9);
        _columnsLocality.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocality.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocality.put("niceName", new TableInfo.Column("niceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocality.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocality.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocality.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocality.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocality.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocality.put("widgetId", new TableInfo.Column("widgetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLocality = new TableInfo("locality", _columnsLocality, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLocality = TableInfo.read(db, "locality");
        // Any difference fails the open, for example latitude turning NOT NULL in the file. The
        // message carries both the expected and the found table description.
        if (!_infoLocality.equals(_existingLocality)) {
          return new RoomOpenHelper.ValidationResult(false, "locality(app.model.Locality).\n"
                  + " Expected:\n" + _infoLocality + "\n"
                  + " Found:\n" + _existingLocality);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6f7bdb48e0813ca2046ed3431577300c", "7278b37b184b544510a5f94073cafab0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this schema has no full-text shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "locality");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `locality`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint writes the log back into the main file before VACUUM shrinks it.
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CalbevexStore.class, CalbevexStoreImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public CalbevexStore calbevexDao() {
    // Fast path without locking; the synchronized block re-checks, so concurrent first calls still
    // create one store.
    if (_calbevexStore != null) {
      return _calbevexStore;
    } else {
      synchronized(this) {
        if(_calbevexStore == null) {
          _calbevexStore = new CalbevexStoreImpl(this);
        }
        return _calbevexStore;
      }
    }
  }
}
