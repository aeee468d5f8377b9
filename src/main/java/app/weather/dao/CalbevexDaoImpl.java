/*
 * Maps CalbevexEntity objects to calbevexData rows and back. The insertion adapter binds an
 * entity's five columns, passing both dates through the date converter as Long values. A shared
 * statement deletes rows by id. The list reads go through __query, which runs the query, builds
 * entities in __readAll and then releases the query. observeWeatherData instead keeps its query
 * for the LiveData's lifetime and releases it only in finalize.
 */
package app.weather.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.weather.model.CalbevexEntity;
import converter.DateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation over the calbevexData table: one row per downloaded meteogram image. Each
 * write runs in its own transaction; observeWeatherData re-queries whenever the table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalbevexDaoImpl implements WeatherRepository {
  // The database every statement runs on. Its transactions wrap each write.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE used by setCurrentStation.
  private final EntityInsertionAdapter<CalbevexEntity> __insertionAdapterOfCalbevexEntity;

  // One compiled DELETE reused across calls. acquire hands the statement out and release returns
  // it for the next caller.
  private final SharedSQLiteStatement __preparedStmtOfRemoveStation;

  // Converts between the entity's Date fields and the Long values in calbevexTimestamp and
  // lastUpdated.
  private final DateConverter __dateConverter = new DateConverter();

  public CalbevexDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCalbevexEntity = new EntityInsertionAdapter<CalbevexEntity>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is bound as NULL through nullif, so a new entity gets the next row id.
        return "INSERT OR REPLACE INTO `calbevexData` (`id`,`type`,`imageUri`,`calbevexTimestamp`,`lastUpdated`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, CalbevexEntity entity) {
        // A nonzero id such as 5 is kept, so OR REPLACE overwrites the row that already has id 5.
        statement.bindLong(1, entity.getId());
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getType());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImagePath());
        }
        // A null from the converter binds NULL to calbevexTimestamp.
        final Long _tmp = __dateConverter.toTimestamp(entity.getTimestamp());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        // getDate fills lastUpdated, the fifth placeholder.
        final Long _tmp_1 = __dateConverter.toTimestamp(entity.getDate());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfRemoveStation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM calbevexData WHERE id = ?";
      }
    };
  }

  @Override
  public void setCurrentStation(final CalbevexEntity station) {
    // This is Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCalbevexEntity.insert(station);
      // Without setTransactionSuccessful, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeStation(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // goes back to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveStation.acquire();
    _stmt.bindLong(1, id);
    try {
      __db.beginTransaction();
      try {
        // An id with no row deletes nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRemoveStation.release(_stmt);
    }
  }

  @Override
  public List<CalbevexEntity> getStations() {
    // There is no ORDER BY, so rows come in whatever order SQLite returns them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM calbevexData", 0);
    return __query(_statement);
  }

  @Override
  public List<CalbevexEntity> getWeatherByStation(final String id) {
    // The argument is matched against the type column, not against id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM calbevexData WHERE type = ?", 1);
    __bindType(_statement, id);
    return __query(_statement);
  }

  @Override
  public CalbevexEntity findStation(final String id) {
    // If several rows share a type, one of them comes back. If none match, findStation returns
    // null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM calbevexData WHERE type = ? LIMIT 1", 1);
    __bindType(_statement, id);
    final List<CalbevexEntity> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public LiveData<List<CalbevexEntity>> observeWeatherData() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM calbevexData", 0);
    // Room re-runs call() whenever calbevexData is invalidated while the LiveData is observed. The
    // false argument means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"calbevexData"}, false, new Callable<List<CalbevexEntity>>() {
      @Override
      public List<CalbevexEntity> call() throws Exception {
        // Every re-run reuses the same statement, so it stays acquired between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readAll(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // A null type binds NULL, and "type = NULL" matches no row, so a null argument finds nothing.
  private static void __bindType(RoomSQLiteQuery statement, String type) {
    if (type == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, type);
    }
  }

  // The query is released after reading, so a caller must not use the statement again after this
  // call.
  private List<CalbevexEntity> __query(RoomSQLiteQuery statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, statement, false, null);
    try {
      return __readAll(_cursor);
    } finally {
      _cursor.close();
      statement.release();
    }
  }

  // Each column index is looked up by name once per cursor, and a missing column throws.
  private List<CalbevexEntity> __readAll(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUri");
    final int _cursorIndexOfCalbevexTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "calbevexTimestamp");
    final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
    // The list's capacity is sized from the cursor's row count.
    final List<CalbevexEntity> _result = new ArrayList<CalbevexEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final CalbevexEntity _item = new CalbevexEntity();
      _item.setId(_cursor.getInt(_cursorIndexOfId));
      _item.setType(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
      _item.setImagePath(_cursor.isNull(_cursorIndexOfImageUri) ? null : _cursor.getString(_cursorIndexOfImageUri));
      // A NULL column passes null to toDate. Otherwise the stored Long is converted back.
      _item.setTimestamp(__dateConverter.toDate(_cursor.isNull(_cursorIndexOfCalbevexTimestamp) ? null : _cursor.getLong(_cursorIndexOfCalbevexTimestamp)));
      _item.setDate(__dateConverter.toDate(_cursor.isNull(_cursorIndexOfLastUpdated) ? null : _cursor.getLong(_cursorIndexOfLastUpdated)));
      _result.add(_item);
    }
    return _result;
  }

  // Room's list of extra type converters is empty here, because the date converter is created
  // directly in a field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
