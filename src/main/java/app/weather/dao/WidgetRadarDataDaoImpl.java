/*
 * Stores WidgetConfig rows, each holding an id and a widget id, in the widgetRadarData table of
 * the Room database given to the constructor. insert replaces conflicting rows, deleteByWidgetId
 * removes the rows matching a widget id, and getByWidgetId returns the first matching row or null.
 * Each write runs in a transaction of its own, and the shared delete statement is reused across
 * calls.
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

import model.WidgetConfig;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetRadarDataDaoImpl implements WidgetRadarDataDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<WidgetConfig> insertAdapter;

  private final SharedSQLiteStatement deleteByWidgetIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public WidgetRadarDataDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<WidgetConfig>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, WidgetConfig entity) {
        // Position 1 is the id and position 2 the widget id, in the order createQuery lists them.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getWidgetId());
      }

      @Override
      protected String createQuery() {
        // INSERT OR REPLACE overwrites a row that conflicts on a unique key, and nullif sends an
        // id of 0 as NULL, so it is not stored as an explicit 0.
        return "INSERT OR REPLACE INTO `widgetRadarData` (`id`,`widgetId`) VALUES (nullif(?, 0),?)";
      }
    };
    this.deleteByWidgetIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widgetradardata WHERE widgetId LIKE ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM widgetradardata";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public WidgetConfig getByWidgetId(int widgetId) {
    final String _sql = "SELECT * FROM widgetRadarData WHERE widgetId LIKE ?";
    // The query has one argument slot, filled with the widget id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, widgetId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetId");
      final WidgetConfig _result;
      // Only the first matching row is mapped. With no match the method returns null, so callers
      // must check for null.
      if (_cursor.moveToFirst()) {
        _result = new WidgetConfig();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpWidgetId;
        _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        _result.setWidgetId(_tmpWidgetId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the query are freed in finally, even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByWidgetId(int widgetId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByWidgetIdStatement.acquire();
    int _argIndex = 1;
    // The widget id is bound before the transaction starts, and the statement is released in the
    // outer finally even if the delete throws.
    _stmt.bindLong(_argIndex, widgetId);
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteByWidgetIdStatement.release(_stmt);
    }
  }

  @Override
  public void insert(final WidgetConfig data) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The row is written in its own transaction and committed only if the insert completes.
      insertAdapter.insert(data);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
