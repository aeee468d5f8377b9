/*
 * Stores and reads the meteogram settings of a widget through Room. findByWidgetId runs one
 * blocking query, while getWidgetData wraps the same query in LiveData that Room reruns whenever
 * widgetCalbevexData changes; both map the first row with __readFirst. insert and deleteByWidgetId
 * each run in their own transaction. They reuse an insertion adapter and a delete statement that
 * the constructor builds once.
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

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import model.Meteogram2;

/**
 * Room implementation over the widgetCalbevexData table: one settings row per meteogram widget.
 * The seven flags are stored as 1 or 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WidgetCalbevexDaoImpl implements WidgetCalbevexDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Meteogram2> __insertionAdapterOfMeteogram2;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByWidgetId;

    public WidgetCalbevexDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMeteogram2 = new EntityInsertionAdapter<Meteogram2>(__db) {
            @Override
            protected String createQuery() {
                // nullif turns an id of 0 into NULL, so a Meteogram2 that was never saved does not
                // write 0 as its id. A nonzero id is bound as is, and OR REPLACE replaces a
                // conflicting row instead of failing.
                return "INSERT OR REPLACE INTO `widgetCalbevexData` (`id`,`widgetId`,`locationId`,`calbevexType`,`temperatureEnabled`,`pressureEnabled`,`humidityEnabled`,`windEnabled`,`precipitationEnabled`,`cloudEnabled`,`snowEnabled`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Meteogram2 value) {
                // Positions 1 to 11 follow the column list in createQuery, so changing the order
                // on one side needs the same change on the other.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getWidgetId());
                // A null locationId or calbevexType is bound as SQL NULL, which __readFirst turns
                // back into null rather than 0 or a string.
                if (value.getLocationId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getLocationId());
                }
                if (value.getCalbevexType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getCalbevexType());
                }
                // __readFirst reads these back with != 0, so any nonzero stored value counts as
                // true.
                statement.bindLong(5, value.isTemperatureEnabled() ? 1 : 0);
                statement.bindLong(6, value.isPressureEnabled() ? 1 : 0);
                statement.bindLong(7, value.isHumidityEnabled() ? 1 : 0);
                statement.bindLong(8, value.isWindEnabled() ? 1 : 0);
                statement.bindLong(9, value.isPrecipitationEnabled() ? 1 : 0);
                statement.bindLong(10, value.isCloudEnabled() ? 1 : 0);
                statement.bindLong(11, value.isSnowEnabled() ? 1 : 0);
            }
        };
        this.__preparedStmtOfDeleteByWidgetId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row with that widgetId; if there is none, nothing changes.
                return "DELETE FROM widgetCalbevexData WHERE widgetId = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Meteogram2 findByWidgetId(final int widgetId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM widgetCalbevexData WHERE widgetId = ?", 1);
        _statement.bindLong(1, widgetId);
        // Room throws here if a suspending transaction is open on this thread, where this blocking
        // query must not run.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return __readFirst(_cursor);
        } finally {
            // The finally block frees both the cursor and the statement even when mapping throws,
            // for example on a missing column.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Meteogram2> getWidgetData(final int widgetId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM widgetCalbevexData WHERE widgetId = ?", 1);
        _statement.bindLong(1, widgetId);
        // The query runs on Room's background executor while the LiveData is observed, and again
        // each time widgetCalbevexData is invalidated. false means it does not run inside a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"widgetCalbevexData"}, false, new Callable<Meteogram2>() {
            @Override
            public Meteogram2 call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    return __readFirst(_cursor);
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Every rerun of call shares the bound statement, so it is released only when the
                // callable itself is finalized.
                _statement.release();
            }
        });
    }

    @Override
    public void deleteByWidgetId(final int widgetId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByWidgetId.acquire();
        _stmt.bindLong(1, widgetId);
        // The outer finally returns the shared statement even if beginning the transaction throws.
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                // Reached only if the delete did not throw; otherwise endTransaction rolls the
                // delete back.
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteByWidgetId.release(_stmt);
        }
    }

    @Override
    public void insert(final Meteogram2 data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMeteogram2.insert(data);
            // Skipped when the adapter throws, so endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // The first matching row, or null when no row matches.
    private static Meteogram2 __readFirst(Cursor _cursor) {
        // An empty cursor gives null; rows after the first are ignored.
        if (!_cursor.moveToFirst()) {
            return null;
        }
        final Meteogram2 _result = new Meteogram2();
        // Columns are looked up by name, so their order in the table does not matter, but a
        // missing one throws.
        _result.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _result.setWidgetId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "widgetId")));
        final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
        // isNull is checked first because getInt on a NULL column returns 0, so a stored NULL
        // locationId stays null instead of becoming 0.
        _result.setLocationId(_cursor.isNull(_cursorIndexOfLocationId) ? null : _cursor.getInt(_cursorIndexOfLocationId));
        final int _cursorIndexOfCalbevexType = CursorUtil.getColumnIndexOrThrow(_cursor, "calbevexType");
        _result.setCalbevexType(_cursor.isNull(_cursorIndexOfCalbevexType) ? null : _cursor.getString(_cursorIndexOfCalbevexType));
        _result.setTemperatureEnabled(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureEnabled")) != 0);
        _result.setPressureEnabled(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "pressureEnabled")) != 0);
        _result.setHumidityEnabled(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "humidityEnabled")) != 0);
        _result.setWindEnabled(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "windEnabled")) != 0);
        _result.setPrecipitationEnabled(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "precipitationEnabled")) != 0);
        _result.setCloudEnabled(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "cloudEnabled")) != 0);
        _result.setSnowEnabled(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "snowEnabled")) != 0);
        return _result;
    }
}
