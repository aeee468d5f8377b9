/*
 * Maps Locality objects to rows of the locality table and back. The insertion adapter writes all
 * nine columns, and four shared statements delete or update rows. Deletes and updates go through
 * __execute, which binds up to two integers and commits. getAll, getItem and search go through
 * __query, which builds a Locality from each row and releases the query. Booleans are stored as 1
 * or 0 and read back as a nonzero check.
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

import app.geo.GeoPoint;
import app.model.Locality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation over the locality table of CalbevexDatabase. Each write runs in its own
 * transaction. The point is split into latitude and longitude, both NULL when it is missing.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalbevexStoreImpl implements CalbevexStore {
  // The database every statement runs on. Its transactions wrap each write.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE used by insertAll.
  private final EntityInsertionAdapter<Locality> __insertionAdapterOfLocality;

  // Each shared statement is compiled once, then handed out by acquire and returned by release in
  // __execute.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfRemove;

  private final SharedSQLiteStatement __preparedStmtOfSetFavorite;

  private final SharedSQLiteStatement __preparedStmtOfSetWidgetId;

  public CalbevexStoreImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocality = new EntityInsertionAdapter<Locality>(__db) {
      @Override
      protected String createQuery() {
        // The id comes from the bundled list, so it is bound as is; a repeated id replaces the row.
        return "INSERT OR REPLACE INTO `locality` (`id`,`name`,`niceName`,`hidden`,`rank`,`latitude`,`longitude`,`favorite`,`widgetId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Locality entity) {
        // Unlike calbevexData, no nullif wraps the id, so an id of 0 is stored as row 0.
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getNiceName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNiceName());
        }
        // hidden is stored as 1 or 0.
        statement.bindLong(4, entity.getHidden() ? 1 : 0);
        statement.bindLong(5, entity.getRank());
        final GeoPoint _tmpPoint = entity.getPoint();
        // A point fills both columns and a missing point leaves both NULL. __query relies on this
        // pairing to rebuild or skip the point.
        if (_tmpPoint != null) {
          statement.bindDouble(6, _tmpPoint.getLatitude());
          statement.bindDouble(7, _tmpPoint.getLongitude());
        } else {
          statement.bindNull(6);
          statement.bindNull(7);
        }
        // favorite is stored as 1 or 0. widgetId is stored as given, 0 meaning no widget.
        statement.bindLong(8, entity.isFavorite() ? 1 : 0);
        statement.bindLong(9, entity.getWidgetId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this empties the table.
        return "DELETE FROM locality";
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM locality WHERE id = ?";
      }
    };
    this.__preparedStmtOfSetFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE locality SET favorite = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfSetWidgetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE locality SET widgetId = ? WHERE id = ?";
      }
    };
  }

  @Override
  public void insertAll(final List<Locality> localities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure partway rolls back every row.
      // Within the list, a later duplicate id replaces the earlier row.
      __insertionAdapterOfLocality.insert(localities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Both arguments are null because the DELETE has no placeholder.
    __execute(__preparedStmtOfDeleteAll, null, null);
  }

  @Override
  public void remove(final int id) {
    __execute(__preparedStmtOfRemove, (long) id, null);
  }

  @Override
  public void setFavorite(final int id, final boolean favorite) {
    // The value binds to the first placeholder and the id to the second. setFavorite(12, true)
    // binds 1, then 12.
    __execute(__preparedStmtOfSetFavorite, favorite ? 1L : 0L, (long) id);
  }

  @Override
  public void setWidgetId(final int id, final int widgetId) {
    // setWidgetId(12, 7) binds 7 to widgetId and 12 to the id.
    __execute(__preparedStmtOfSetWidgetId, (long) widgetId, (long) id);
  }

  // Binds up to two integer arguments and runs the shared statement in its own transaction.
  private void __execute(SharedSQLiteStatement statement, Long first, Long second) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    // Only non-null arguments are bound. deleteAll binds nothing and remove binds only the id.
    if (first != null) {
      _stmt.bindLong(1, first);
    }
    if (second != null) {
      _stmt.bindLong(2, second);
    }
    // Release sits in the outer finally, so the statement returns even if the update throws or the
    // commit fails.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      statement.release(_stmt);
    }
  }

  @Override
  public int count() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM locality", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) without GROUP BY yields one row, so the 0 fallback covers only an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Locality> getAll() {
    // Rows are ordered by name.
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM locality ORDER BY name", 0));
  }

  @Override
  public Locality getItem(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM locality WHERE id = ?", 1);
    _statement.bindLong(1, id);
    final List<Locality> _result = __query(_statement);
    // An id with no row returns null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Locality> search(final String text) {
    // The text is wrapped in % on both sides, so "bra" matches "bra" anywhere in a name. % and _
    // inside the text still act as wildcards. A null text makes the pattern NULL, which matches no
    // row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM locality WHERE name LIKE '%' || ? || '%' ORDER BY name", 1);
    if (text == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, text);
    }
    return __query(_statement);
  }

  private List<Locality> __query(RoomSQLiteQuery statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, statement, false, null);
    try {
      // Each column index is looked up by name once per cursor, and a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNiceName = CursorUtil.getColumnIndexOrThrow(_cursor, "niceName");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetId");
      final List<Locality> _result = new ArrayList<Locality>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Locality _item = new Locality();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setNiceName(_cursor.isNull(_cursorIndexOfNiceName) ? null : _cursor.getString(_cursorIndexOfNiceName));
        // Any nonzero value reads as true, matching the 1 or 0 written by insertAll.
        _item.setHidden(_cursor.getInt(_cursorIndexOfHidden) != 0);
        _item.setRank(_cursor.getInt(_cursorIndexOfRank));
        // The point stays null only when both columns are NULL, which is how insertAll stores a
        // locality without a point.
        if (!(_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude))) {
          _item.setPoint(new GeoPoint(_cursor.getDouble(_cursorIndexOfLatitude), _cursor.getDouble(_cursorIndexOfLongitude)));
        }
        _item.setFavorite(_cursor.getInt(_cursorIndexOfFavorite) != 0);
        // widgetId is read as stored, 0 meaning no widget.
        _item.setWidgetId(_cursor.getInt(_cursorIndexOfWidgetId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released after reading, so getAll, getItem and search must not reuse their
      // statement.
      statement.release();
    }
  }

  // Room's list of extra type converters is empty because no column needs one.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
