/*
 * Reads and writes two Room tables, textForecast and textForecastLocality, binding entity fields
 * to statement positions and mapping cursor rows back into entities over one shared RoomDatabase.
 * The constructor builds the insert adapters and reusable delete statements once. Each write
 * method runs its statement in a database transaction that rolls back unless it reaches
 * setTransactionSuccessful. Forecast dates pass through one DateConverter between Date and a
 * stored long. Forecast and locality data are written and cleared by separate calls: deleteAll
 * empties textForecast and reset empties textForecastLocality.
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

import eu.lansario.weather.db.entity.TextForecast;

import converter.DateConverter;
import model.CachedRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class TextForecastDaoImpl implements CachedDataDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter localityInsertionAdapter;
    /**
     * Used by both the forecast insert adapter and getAll, so dates are written and read back with
     * the same Date-to-long mapping.
     */
    private final DateConverter dateConverter = new DateConverter();
    private final EntityInsertionAdapter forecastInsertionAdapter;
    private final SharedSQLiteStatement deleteForecastsByIdStatement;
    /**
     * Each delete statement is compiled once and reused across calls through acquire and release.
     */
    private final SharedSQLiteStatement deleteAllForecastsStatement;
    private final SharedSQLiteStatement deleteAllLocalitiesStatement;

    public TextForecastDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.localityInsertionAdapter = new EntityInsertionAdapter<CachedRecord>(this.database) {
            @Override // androidx.room.EntityInsertionAdapter
            protected void bind(SupportSQLiteStatement statement, CachedRecord entity) {
                // Column 1 is the id. Because of the nullif in the query, an id of 0 is stored as
                // NULL, so SQLite picks the key for an integer primary key column instead of
                // storing 0.
                statement.bindLong(1, entity.getId());
                // Nullable strings bind NULL explicitly, so positions 2 and 3 stay aligned with
                // the column list in createQuery.
                if (entity.getLocalityKey() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getLocalityKey());
                }
                if (entity.getLocalityName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getLocalityName());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            protected String createQuery() {
                // With INSERT OR ABORT, a row that breaks a constraint, such as a key that already
                // exists, fails with an error instead of replacing the stored row. The placeholder
                // order must match the bind positions above.
                return "INSERT OR ABORT INTO `textForecastLocality` (`id`,`textForecastLocalityKey`,`textForecastLocalityName`) VALUES (nullif(?, 0),?,?)";
            }
        };
        this.forecastInsertionAdapter = new EntityInsertionAdapter<TextForecast>(this.database) {
            @Override // androidx.room.EntityInsertionAdapter
            protected void bind(SupportSQLiteStatement statement, TextForecast entity) {
                // The same id rule applies as in the locality adapter: 0 becomes NULL through
                // nullif. localityId is a boxed Long, so a null value is stored as NULL rather
                // than being unboxed.
                statement.bindLong(1, entity.getId());
                if (entity.getLocalityId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getLocalityId().longValue());
                }
                if (entity.getSituationText() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getSituationText());
                }
                if (entity.getForecastText() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getForecastText());
                }
                // Unlike its neighbours, type is bound with no null check, so every forecast
                // passed in must carry a non-null type.
                statement.bindString(5, entity.getType());
                if (entity.getIssuer() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getIssuer());
                }
                // The converter turns the Date into a long. A null result is stored as NULL in
                // column 7.
                Long dateToTimestamp = TextForecastDaoImpl.this.dateConverter.dateToTimestamp(entity.getForecastDate());
                if (dateToTimestamp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, dateToTimestamp.longValue());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            protected String createQuery() {
                // The seven placeholders follow bind positions 1 to 7 in order.
                return "INSERT OR ABORT INTO `textForecast` (`id`,`localityId`,`situationText`,`forecastText`,`type`,`issuer`,`forecastDate`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }
        };
        this.deleteForecastsByIdStatement = new SharedSQLiteStatement(this.database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM textForecast WHERE id LIKE ?";
            }
        };
        this.deleteAllForecastsStatement = new SharedSQLiteStatement(this.database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // There is no WHERE clause, so every forecast row is removed. textForecastLocality
                // is not touched here; reset clears that table.
                return "DELETE FROM textForecast ";
            }
        };
        this.deleteAllLocalitiesStatement = new SharedSQLiteStatement(this.database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM textForecastLocality ";
            }
        };
    }

    // This DAO needs no type converters of its own.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // app.weather.dao.CachedDataDao
    public void insertAll(List<TextForecast> forecasts) {
        // Fails fast when called inside a suspending Room transaction, where this blocking call is
        // not allowed.
        this.database.assertNotSuspendingTransaction();
        // All rows go in as one transaction. If any row aborts, for example the third of five with
        // a duplicate id, the exception skips setTransactionSuccessful and endTransaction rolls
        // back the first two as well.
        this.database.beginTransaction();
        try {
            this.forecastInsertionAdapter.insert(forecasts);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The shared statement is acquired before the transaction and released in the outer finally.
     * It is returned even if the delete or the transaction throws.
     */
    @Override // app.weather.dao.CachedDataDao
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteAllForecastsStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteAllForecastsStatement.release(acquire);
        }
    }

    @Override // app.weather.dao.CachedDataDao
    public List<TextForecast> getAll() {
        // The query object is taken from Room's pool and returned through release in the finally,
        // after the cursor closes.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM textForecast", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are resolved by name once, before the loop. If a column is missing,
            // this throws rather than reading the wrong field.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfLocalityId = CursorUtil.getColumnIndexOrThrow(_cursor, "localityId");
            int _cursorIndexOfSituationText = CursorUtil.getColumnIndexOrThrow(_cursor, "situationText");
            int _cursorIndexOfForecastText = CursorUtil.getColumnIndexOrThrow(_cursor, "forecastText");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer");
            int _cursorIndexOfForecastDate = CursorUtil.getColumnIndexOrThrow(_cursor, "forecastDate");
            // The list is presized from getCount. An empty table gives an empty list, not null.
            List<TextForecast> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The id is read as an int. Each nullable column is checked with isNull first, so
                // a NULL stays null instead of being read as a number or string.
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                Long _tmpLocalityId = _cursor.isNull(_cursorIndexOfLocalityId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfLocalityId));
                String _tmpSituationText = _cursor.isNull(_cursorIndexOfSituationText) ? null : _cursor.getString(_cursorIndexOfSituationText);
                String _tmpForecastText = _cursor.isNull(_cursorIndexOfForecastText) ? null : _cursor.getString(_cursorIndexOfForecastText);
                // Type is read without a null check, matching the insert side, where it is bound
                // unconditionally.
                String _tmpType = _cursor.getString(_cursorIndexOfType);
                String _tmpIssuer = _cursor.isNull(_cursorIndexOfIssuer) ? null : _cursor.getString(_cursorIndexOfIssuer);
                Long _tmpForecastDate = _cursor.isNull(_cursorIndexOfForecastDate) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfForecastDate));
                // The same converter used on insert turns the stored long back into a Date. A NULL
                // column passes null into fromTimestamp.
                Date _tmpForecastDate2 = this.dateConverter.fromTimestamp(_tmpForecastDate);
                _result.add(new TextForecast(_tmpId, _tmpLocalityId, _tmpSituationText, _tmpForecastText, _tmpType, _tmpIssuer, _tmpForecastDate2));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Writes one row to textForecastLocality, not textForecast, inside its own transaction. If OR
     * ABORT rejects the row, the exception propagates and nothing is committed.
     */
    @Override // app.weather.dao.CachedDataDao
    public long insert(CachedRecord record) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insertAndReturnId returns the row id SQLite reports for this insert. For a record
            // given id 0, that is the id assigned by the database.
            long _result = this.localityInsertionAdapter.insertAndReturnId(record);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Follows the same pattern as getAll, but for the locality table: each row becomes a
     * CachedRecord of id, key and name, with NULL columns kept as null.
     */
    @Override // app.weather.dao.CachedDataDao
    public List<CachedRecord> getAllCached() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM textForecastLocality", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTextForecastLocalityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "textForecastLocalityKey");
            int _cursorIndexOfTextForecastLocalityName = CursorUtil.getColumnIndexOrThrow(_cursor, "textForecastLocalityName");
            List<CachedRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                String _tmpTextForecastLocalityKey = _cursor.isNull(_cursorIndexOfTextForecastLocalityKey) ? null : _cursor.getString(_cursorIndexOfTextForecastLocalityKey);
                String _tmpTextForecastLocalityName = _cursor.isNull(_cursorIndexOfTextForecastLocalityName) ? null : _cursor.getString(_cursorIndexOfTextForecastLocalityName);
                _result.add(new CachedRecord(_tmpId, _tmpTextForecastLocalityKey, _tmpTextForecastLocalityName));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes every textForecastLocality row. No delete is issued against textForecast itself.
     */
    @Override // app.weather.dao.CachedDataDao
    public void reset() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteAllLocalitiesStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteAllLocalitiesStatement.release(acquire);
        }
    }
}
