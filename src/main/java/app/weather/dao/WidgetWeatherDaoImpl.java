/*
 * Stores and reads WidgetLocation rows in the widgetCurrentWeatherData table, keyed by widget id.
 * The constructor prepares an insert adapter and two shared delete statements. insertWidgetWeather
 * and deleteWidgetWeather each run in their own transaction, while getWidgetWeather queries
 * directly and maps only the first matching row. Boolean fields are stored as 1 or 0 and read back
 * by checking for nonzero.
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

import java.util.Collections;
import java.util.List;

import model.WidgetLocation;

/**
 * Implements WidgetWeatherDao on one RoomDatabase; its statements are created once and reused
 * across calls.
 */
public final class WidgetWeatherDaoImpl implements WidgetWeatherDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<WidgetLocation> __insertionAdapterOfWidgetLocation;
    private final SharedSQLiteStatement __preparedStmtOfDeleteWidgetWeather;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public WidgetWeatherDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWidgetLocation = new EntityInsertionAdapter<WidgetLocation>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into SQL NULL, and OR REPLACE lets a row with an
                // existing nonzero id be overwritten instead of failing.
                return "INSERT OR REPLACE INTO `widgetCurrentWeatherData` (`id`,`widgetId`,`stationId`,`closestStation`,`details`,`wind`,`openCalbevex`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, WidgetLocation value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getWidgetId());
                // A null stationId must be bound with bindNull rather than bindString.
                if (value.getStationId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getStationId());
                }
                final int _tmp;
                // Each of the four flags is stored as 1 for true and 0 for false.
                _tmp = value.isClosestStation() ? 1 : 0;
                statement.bindLong(4, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isDetails() ? 1 : 0;
                statement.bindLong(5, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isWind() ? 1 : 0;
                statement.bindLong(6, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isOpenCalbevex() ? 1 : 0;
                statement.bindLong(7, _tmp_3);
            }
        };
        this.__preparedStmtOfDeleteWidgetWeather = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE on a bound integer compares the text forms, and digits hold no wildcards,
                // so widget 12 matches only rows whose widgetId is 12.
                final String _query = "DELETE FROM widgetCurrentWeatherData WHERE widgetId LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM widgetCurrentWeatherData";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list, so this DAO takes no type converters.
     */
    public static List requiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public WidgetLocation getWidgetWeather(final int widgetId) {
        // Same LIKE matching as the delete; if several rows match, only the first one the cursor
        // returns is used.
        final String _sql = "SELECT * FROM widgetCurrentWeatherData WHERE widgetId LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, widgetId);
        // This blocking query runs outside any transaction; Room checks here that it is not called
        // from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetId");
            final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
            final int _cursorIndexOfClosestStation = CursorUtil.getColumnIndexOrThrow(_cursor, "closestStation");
            final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
            final int _cursorIndexOfWind = CursorUtil.getColumnIndexOrThrow(_cursor, "wind");
            final int _cursorIndexOfOpenCalbevex = CursorUtil.getColumnIndexOrThrow(_cursor, "openCalbevex");
            final WidgetLocation _result;
            // With no matching row the result is null, so callers must handle a widget that has
            // nothing saved.
            if (_cursor.moveToFirst()) {
                _result = new WidgetLocation();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpWidgetId;
                _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
                _result.setWidgetId(_tmpWidgetId);
                final String _tmpStationId;
                if (_cursor.isNull(_cursorIndexOfStationId)) {
                    _tmpStationId = null;
                } else {
                    _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
                }
                _result.setStationId(_tmpStationId);
                final boolean _tmpClosestStation;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfClosestStation);
                // Any nonzero value reads as true, matching the 1 or 0 written by the insert
                // adapter.
                _tmpClosestStation = _tmp != 0;
                _result.setClosestStation(_tmpClosestStation);
                final boolean _tmpDetails;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDetails);
                _tmpDetails = _tmp_1 != 0;
                _result.setDetails(_tmpDetails);
                final boolean _tmpWind;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfWind);
                _tmpWind = _tmp_2 != 0;
                _result.setWind(_tmpWind);
                final boolean _tmpOpenCalbevex;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfOpenCalbevex);
                _tmpOpenCalbevex = _tmp_3 != 0;
                _result.setOpenCalbevex(_tmpOpenCalbevex);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released on each call because the query statement is acquired fresh per call.
            _statement.release();
        }
    }

    @Override
    public void deleteWidgetWeather(final int widgetId) {
        __db.assertNotSuspendingTransaction();
        // The widget id is bound before the transaction, and the outer finally releases the
        // statement even if the delete fails, so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWidgetWeather.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, widgetId);
        try {
            __db.beginTransaction();
            try {
                // Removes every row whose widgetId matches, which may be more than one.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteWidgetWeather.release(_stmt);
        }
    }

    @Override
    public void insertWidgetWeather(final WidgetLocation data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The single insert still runs in a transaction, so an exception rolls it back and
            // endTransaction always runs.
            __insertionAdapterOfWidgetLocation.insert(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
