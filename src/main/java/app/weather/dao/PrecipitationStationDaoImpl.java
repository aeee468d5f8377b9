/*
 * Stores and reads PrecipitationStation rows in the precipitationStation table of the Room
 * database given to the constructor. The constructor builds two reusable pieces: an insert adapter
 * that binds each entity's thirteen columns, and a shared delete statement. insertAll and
 * deleteAll each run inside a transaction of their own. getAll reads every row and rebuilds each
 * entity column by column, converting the stored long timestamp back into a Date with the same
 * DateConverter used when binding. Location is split into latitude and longitude columns on write
 * and joined back into a GeoPoint on read.
 */
package app.weather.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import converter.DateConverter;

import eu.lansario.weather.db.entity.PrecipitationStation;

import app.geo.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PrecipitationStationDaoImpl implements PrecipitationStationDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<PrecipitationStation> insertAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  // Shared by bind and getAll to turn a Date into a nullable Long and back, so the timestamp
  // column holds whatever toTimestamp produces.
  private final DateConverter dateConverter = new DateConverter();

  public PrecipitationStationDaoImpl(RoomDatabase database) {
    this.database = database;
    // Bind positions must match the column list in createQuery: 1 is id, 2 to 4 are type,
    // stationId and name, 5 is the timestamp, 6 to 10 are the rainfall values, 11 is locationType,
    // and 12 and 13 are the coordinates.
    this.insertAdapter = new EntityInsertionAdapter<PrecipitationStation>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, PrecipitationStation entity) {
        statement.bindLong(1, entity.getId());
        // Each nullable field is bound with bindNull when absent, because bindString and
        // bindDouble need a value; the same pattern repeats for every nullable column below.
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getType());
        }
        if (entity.getStationId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getStationId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        // When toTimestamp returns null, the column gets SQL NULL rather than a number.
        final Long _tmp;
        _tmp = dateConverter.toTimestamp(entity.getTimestamp());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        if (entity.getRr1h() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getRr1h());
        }
        if (entity.getRr3h() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getRr3h());
        }
        if (entity.getRr6h() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getRr6h());
        }
        if (entity.getRr12h() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getRr12h());
        }
        if (entity.getRr24h() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getRr24h());
        }
        if (entity.getLocationType() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getLocationType());
        }
        // A missing location writes NULL into both coordinate columns and a present one writes
        // both, so rows written here never have only one coordinate set.
        final GeoPoint liveLocation = entity.getLocation();
        if (liveLocation != null) {
          statement.bindDouble(12, liveLocation.getLatitude());
          statement.bindDouble(13, liveLocation.getLongitude());
        } else {
          statement.bindNull(12);
          statement.bindNull(13);
        }
      }

      @Override
      protected String createQuery() {
        // INSERT OR REPLACE overwrites a row that conflicts on a unique key instead of failing.
        // nullif sends an id of 0 as NULL, so a new entity is not stored with an explicit id of 0.
        return "INSERT OR REPLACE INTO `precipitationStation` (`id`,`type`,`stationId`,`name`,`timestamp`,`rr1h`,`rr3h`,`rr6h`,`rr12h`,`rr24h`,`locationType`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Compiled once and reused by every deleteAll call through acquire and release.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM precipitationStation";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<PrecipitationStation> stations) {
    // Throws if called from inside a suspending transaction; the insert then runs in a transaction
    // of its own.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All stations go in one transaction: if any insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every row written so far.
      insertAdapter.insert(stations);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back in the outer finally,
    // so it is returned even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<PrecipitationStation> getAll() {
    final String _sql = "SELECT * FROM precipitationStation";
    // The query takes no bound arguments and is released in the finally below, after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // Runs on the calling thread with no cancellation signal; false means the cursor is used as
    // returned, without first copying it.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. The lookup throws if a
      // column is missing, so a renamed column fails here instead of yielding wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRr1h = CursorUtil.getColumnIndexOrThrow(_cursor, "rr1h");
      final int _cursorIndexOfRr3h = CursorUtil.getColumnIndexOrThrow(_cursor, "rr3h");
      final int _cursorIndexOfRr6h = CursorUtil.getColumnIndexOrThrow(_cursor, "rr6h");
      final int _cursorIndexOfRr12h = CursorUtil.getColumnIndexOrThrow(_cursor, "rr12h");
      final int _cursorIndexOfRr24h = CursorUtil.getColumnIndexOrThrow(_cursor, "rr24h");
      final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      // The list is sized to the row count; an empty table gives an empty list, not null.
      final List<PrecipitationStation> _result = new ArrayList<PrecipitationStation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PrecipitationStation _item;
        final int _tmpId;
        // Read without a null check because the entity constructor takes a primitive int id.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpStationId;
        if (_cursor.isNull(_cursorIndexOfStationId)) {
          _tmpStationId = null;
        } else {
          _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // A NULL timestamp column reaches toDate as null, and the entity gets whatever the
        // converter returns for null.
        _tmpTimestamp = dateConverter.toDate(_tmp);
        final Float _tmpRr1h;
        if (_cursor.isNull(_cursorIndexOfRr1h)) {
          _tmpRr1h = null;
        } else {
          _tmpRr1h = _cursor.getFloat(_cursorIndexOfRr1h);
        }
        final Float _tmpRr3h;
        if (_cursor.isNull(_cursorIndexOfRr3h)) {
          _tmpRr3h = null;
        } else {
          _tmpRr3h = _cursor.getFloat(_cursorIndexOfRr3h);
        }
        final Float _tmpRr6h;
        if (_cursor.isNull(_cursorIndexOfRr6h)) {
          _tmpRr6h = null;
        } else {
          _tmpRr6h = _cursor.getFloat(_cursorIndexOfRr6h);
        }
        final Float _tmpRr12h;
        if (_cursor.isNull(_cursorIndexOfRr12h)) {
          _tmpRr12h = null;
        } else {
          _tmpRr12h = _cursor.getFloat(_cursorIndexOfRr12h);
        }
        final Float _tmpRr24h;
        if (_cursor.isNull(_cursorIndexOfRr24h)) {
          _tmpRr24h = null;
        } else {
          _tmpRr24h = _cursor.getFloat(_cursorIndexOfRr24h);
        }
        final String _tmpLocationType;
        if (_cursor.isNull(_cursorIndexOfLocationType)) {
          _tmpLocationType = null;
        } else {
          _tmpLocationType = _cursor.getString(_cursorIndexOfLocationType);
        }
        final GeoPoint _tmpLocation;
        // A GeoPoint is built unless both coordinates are NULL; rows written by bind have either
        // both coordinates or neither.
        if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLocation = null;
        } else {
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          _tmpLocation = new GeoPoint(_tmpLatitude, _tmpLongitude);
        }
        // Every field goes through the constructor, so this argument order must match it: id,
        // type, stationId, name, timestamp, the five rainfall values, locationType, location.
        _item = new PrecipitationStation(_tmpId,_tmpType,_tmpStationId,_tmpName,_tmpTimestamp,_tmpRr1h,_tmpRr3h,_tmpRr6h,_tmpRr12h,_tmpRr24h,_tmpLocationType,_tmpLocation);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query in finally frees both even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports no converter classes; the DateConverter used here is created directly as a field
  // instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
