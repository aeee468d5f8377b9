/*
 * Implements LocalityDao on a RoomDatabase, keeping three tables: current-weather rows, stations
 * and favourite station ids. Writes go through insert-or-replace EntityInsertionAdapter objects or
 * precompiled SharedSQLiteStatement deletes. Each write runs in its own transaction. Reads acquire
 * a RoomSQLiteQuery, find each column index by name, then walk the cursor and build one model
 * object per row. observeWeatherData and observeFavourites return LiveData that reruns its query
 * whenever the invalidation tracker reports a change to its table, while every other method runs
 * at once on the calling thread. Each synchronous method first asserts that no suspending
 * transaction is active.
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

import converter.DateConverter;
import app.weather.model.CurrentWeatherEntity;
import app.weather.model.Favorite;
import app.weather.model.ForecastData;
import app.geo.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class WeatherDaoImpl implements LocalityDao {

    /**
     * Shared by every method: it supplies connections, transactions and the invalidation tracker
     * that drives the LiveData queries.
     */
    private final RoomDatabase database;

    /**
     * Bound in the constructor to write Favorite rows into currentWeatherStationFavourite; used
     * only by insertFavourite.
     */
    private final EntityInsertionAdapter favouriteInsertAdapter;

    /**
     * Writes CurrentWeatherEntity rows into currentWeatherData; used only by insertWeatherData.
     */
    private final EntityInsertionAdapter weatherDataInsertAdapter;

    /**
     * Writes ForecastData rows into currentWeatherStation, splitting each GeoPoint into latitude
     * and longitude columns; used only by insertStations.
     */
    private final EntityInsertionAdapter stationInsertAdapter;

    /**
     * Converts Date to and from the Long kept in the timestamp column, both when binding inserts
     * and when mapping rows back.
     */
    private final DateConverter dateConverter = new DateConverter();

    private final SharedSQLiteStatement deleteWeatherDataStatement;

    /**
     * A SharedSQLiteStatement hands out one compiled statement per acquire, so each acquire below
     * is paired with a release in a finally block.
     */
    private final SharedSQLiteStatement clearWeatherDataStatement;

    private final SharedSQLiteStatement deleteFavouriteStatement;

    private final SharedSQLiteStatement clearStationStatement;

    /**
     * Only builds the adapters and statements against the given database; no SQL runs here.
     */
    public WeatherDaoImpl(RoomDatabase database) {
        this.database = database;
        this.favouriteInsertAdapter = new EntityInsertionAdapter<Favorite>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes an id of 0 as NULL and any other id unchanged, for example 0
                // becomes NULL while 7 stays 7; OR REPLACE then overwrites any existing row that
                // conflicts on a unique key instead of failing.
                return "INSERT OR REPLACE INTO `currentWeatherStationFavourite` (`id`,`stationId`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Favorite value) {
                // Parameter 1 is the id fed to nullif; a null stationId is bound as SQL NULL.
                stmt.bindLong(1, (long) value.getId());
                if (value.getStationId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStationId());
                }
            }
        };
        this.weatherDataInsertAdapter = new EntityInsertionAdapter<CurrentWeatherEntity>(database) {
            @Override
            public String createQuery() {
                // The fifteen column names must stay in the same order as the bind indexes 1 to 15
                // in bind below, or values land in the wrong columns.
                return "INSERT OR REPLACE INTO `currentWeatherData` (`id`,`stationId`,`timestamp`,`temperature`,`windDirection`,`windSpeed`,`precipitation`,`pressure`,`temperatureB`,`humidity`,`fx`,`fm`,`synopN`,`synopWw`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CurrentWeatherEntity value) {
                stmt.bindLong(1, (long) value.getId());
                stmt.bindString(2, value.getStationId());
                // The Date goes through DateConverter, and a null Long is stored as NULL, although
                // the row mappers below reject rows whose timestamp reads back as null.
                Long _tmp = dateConverter.toTimestamp(value.getTimestamp());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                // Primitive float fields are widened to double; each nullable field gets an
                // explicit bindNull branch instead.
                stmt.bindDouble(4, (double) value.getTemperature());
                if (value.getWindDirection() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getWindDirection());
                }
                // windSpeed is an integer value, bound as a long.
                stmt.bindLong(6, (long) value.getWindSpeed());
                stmt.bindDouble(7, (double) value.getPrecipitation());
                // pressure is a boxed value, so it can be stored as NULL, unlike temperature or
                // humidity.
                if (value.getPressure() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindDouble(8, value.getPressure());
                }
                stmt.bindDouble(9, (double) value.getTemperatureB());
                stmt.bindDouble(10, (double) value.getHumidity());
                if (value.getFx() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFx());
                }
                if (value.getFm() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getFm());
                }
                if (value.getSynopN() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getSynopN());
                }
                if (value.getSynopWw() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getSynopWw());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(15);
                } else {
                    // icon is a boxed Integer; it is unboxed and widened to long only after the
                    // null check.
                    stmt.bindLong(15, (long) value.getIcon());
                }
            }
        };
        this.stationInsertAdapter = new EntityInsertionAdapter<ForecastData>(database) {
            @Override
            public String createQuery() {
                // Same nullif and OR REPLACE rule as the other inserts: a station with id 0 is
                // written with a NULL id.
                return "INSERT OR REPLACE INTO `currentWeatherStation` (`id`,`stationId`,`stationName`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ForecastData value) {
                stmt.bindLong(1, (long) value.getId());
                stmt.bindString(2, value.getStationId());
                stmt.bindString(3, value.getStationName());
                // getGeoPoint must not return null, because its coordinates are read straight away
                // for parameters 4 and 5.
                GeoPoint _tmpGeoPoint = value.getGeoPoint();
                stmt.bindDouble(4, _tmpGeoPoint.getLatitude());
                stmt.bindDouble(5, _tmpGeoPoint.getLongitude());
            }
        };

        this.deleteWeatherDataStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM currentWeatherData WHERE id LIKE ?";
                return _query;
            }
        };

        // Has no parameters and deletes every row in currentWeatherData.
        this.clearWeatherDataStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM currentWeatherData";
                return _query;
            }
        };

        // Matches with LIKE, so % and _ in the bound value act as wildcards, and SQLite's LIKE
        // ignores case for ASCII letters by default.
        this.deleteFavouriteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM currentWeatherStationFavourite WHERE stationId LIKE ?";
                return _query;
            }
        };

        // Has no parameters and deletes every station row.
        this.clearStationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM currentWeatherStation";
                return _query;
            }
        };
    }

    /**
     * Type converters this DAO requires; there are none.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public LiveData observeWeatherData() {
        final String _sql = "SELECT * FROM currentWeatherData";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Table names tell the tracker which changes trigger a rerun; false means each rerun is
        // not wrapped in a transaction.
        return this.database.getInvalidationTracker().<List<CurrentWeatherEntity>>createLiveData(new String[]{"currentWeatherData"}, false, new Callable<List<CurrentWeatherEntity>>() {
            @Override
            public List<CurrentWeatherEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are resolved once by name before the loop; getColumnIndexOrThrow
                    // fails at once if a column is missing rather than reading a wrong one.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
                    final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "windDirection");
                    final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeed");
                    final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation");
                    final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
                    final int _cursorIndexOfTemperatureB = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureB");
                    final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
                    final int _cursorIndexOfFx = CursorUtil.getColumnIndexOrThrow(_cursor, "fx");
                    final int _cursorIndexOfFm = CursorUtil.getColumnIndexOrThrow(_cursor, "fm");
                    final int _cursorIndexOfSynopN = CursorUtil.getColumnIndexOrThrow(_cursor, "synopN");
                    final int _cursorIndexOfSynopWw = CursorUtil.getColumnIndexOrThrow(_cursor, "synopWw");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    // The list is sized to the row count, so a table with three rows yields
                    // exactly three items and an empty table yields an empty list.
                    final List<CurrentWeatherEntity> _result = new ArrayList<CurrentWeatherEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final CurrentWeatherEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpStationId;
                        _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
                        final Long _tmp;
                        // The timestamp is read as a nullable Long first, because the converter
                        // takes a boxed value.
                        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                        }
                        final Date _tmpTimestamp;
                        _tmpTimestamp = dateConverter.toDate(_tmp);
                        // A null Date aborts the whole read with IllegalStateException; it does
                        // not just skip that row.
                        if (_tmpTimestamp == null) {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                        }
                        final float _tmpTemperature;
                        _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                        final String _tmpWindDirection;
                        if (_cursor.isNull(_cursorIndexOfWindDirection)) {
                            _tmpWindDirection = null;
                        } else {
                            _tmpWindDirection = _cursor.getString(_cursorIndexOfWindDirection);
                        }
                        final int _tmpWindSpeed;
                        _tmpWindSpeed = _cursor.getInt(_cursorIndexOfWindSpeed);
                        final float _tmpPrecipitation;
                        _tmpPrecipitation = _cursor.getFloat(_cursorIndexOfPrecipitation);
                        final Float _tmpPressure;
                        // pressure, windDirection, fx, fm, synopN, synopWw and icon keep SQL NULL
                        // as Java null, while the primitive columns are read directly.
                        if (_cursor.isNull(_cursorIndexOfPressure)) {
                            _tmpPressure = null;
                        } else {
                            _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
                        }
                        final float _tmpTemperatureB;
                        _tmpTemperatureB = _cursor.getFloat(_cursorIndexOfTemperatureB);
                        final float _tmpHumidity;
                        _tmpHumidity = _cursor.getFloat(_cursorIndexOfHumidity);
                        final String _tmpFx;
                        if (_cursor.isNull(_cursorIndexOfFx)) {
                            _tmpFx = null;
                        } else {
                            _tmpFx = _cursor.getString(_cursorIndexOfFx);
                        }
                        final String _tmpFm;
                        if (_cursor.isNull(_cursorIndexOfFm)) {
                            _tmpFm = null;
                        } else {
                            _tmpFm = _cursor.getString(_cursorIndexOfFm);
                        }
                        final String _tmpSynopN;
                        if (_cursor.isNull(_cursorIndexOfSynopN)) {
                            _tmpSynopN = null;
                        } else {
                            _tmpSynopN = _cursor.getString(_cursorIndexOfSynopN);
                        }
                        final String _tmpSynopWw;
                        if (_cursor.isNull(_cursorIndexOfSynopWw)) {
                            _tmpSynopWw = null;
                        } else {
                            _tmpSynopWw = _cursor.getString(_cursorIndexOfSynopWw);
                        }
                        final Integer _tmpIcon;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = _cursor.getInt(_cursorIndexOfIcon);
                        }
                        // Constructor arguments follow the same order as the columns: id, station,
                        // time, readings, then icon.
                        _item = new CurrentWeatherEntity(_tmpId, _tmpStationId, _tmpTimestamp, _tmpTemperature, _tmpWindDirection, _tmpWindSpeed, _tmpPrecipitation, _tmpPressure, _tmpTemperatureB, _tmpHumidity, _tmpFx, _tmpFm, _tmpSynopN, _tmpSynopWw, _tmpIcon);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement must outlive this call because
                    // the LiveData may run it again.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the shared query to Room's pool once the callable is garbage-collected,
                // which is the only point where it is released.
                _statement.release();
            }
        });
    }

    @Override
    public void clearWeatherData() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.clearWeatherDataStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.clearWeatherDataStatement.release(_stmt);
        }
    }

    @Override
    public List getWeatherData() {
        final String _sql = "SELECT * FROM currentWeatherData";
        // Zero bind arguments, since the query takes no parameters.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Each index is resolved by name, so column order in the table does not matter to this
            // mapping.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfWindDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "windDirection");
            final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeed");
            final int _cursorIndexOfPrecipitation = CursorUtil.getColumnIndexOrThrow(_cursor, "precipitation");
            final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
            final int _cursorIndexOfTemperatureB = CursorUtil.getColumnIndexOrThrow(_cursor, "temperatureB");
            final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
            final int _cursorIndexOfFx = CursorUtil.getColumnIndexOrThrow(_cursor, "fx");
            final int _cursorIndexOfFm = CursorUtil.getColumnIndexOrThrow(_cursor, "fm");
            final int _cursorIndexOfSynopN = CursorUtil.getColumnIndexOrThrow(_cursor, "synopN");
            final int _cursorIndexOfSynopWw = CursorUtil.getColumnIndexOrThrow(_cursor, "synopWw");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final List<CurrentWeatherEntity> _result = new ArrayList<CurrentWeatherEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CurrentWeatherEntity _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpStationId;
                _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                final Date _tmpTimestamp;
                _tmpTimestamp = dateConverter.toDate(_tmp);
                if (_tmpTimestamp == null) {
                    throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                }
                final float _tmpTemperature;
                _tmpTemperature = _cursor.getFloat(_cursorIndexOfTemperature);
                final String _tmpWindDirection;
                if (_cursor.isNull(_cursorIndexOfWindDirection)) {
                    _tmpWindDirection = null;
                } else {
                    _tmpWindDirection = _cursor.getString(_cursorIndexOfWindDirection);
                }
                final int _tmpWindSpeed;
                _tmpWindSpeed = _cursor.getInt(_cursorIndexOfWindSpeed);
                final float _tmpPrecipitation;
                _tmpPrecipitation = _cursor.getFloat(_cursorIndexOfPrecipitation);
                final Float _tmpPressure;
                if (_cursor.isNull(_cursorIndexOfPressure)) {
                    _tmpPressure = null;
                } else {
                    _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
                }
                final float _tmpTemperatureB;
                _tmpTemperatureB = _cursor.getFloat(_cursorIndexOfTemperatureB);
                final float _tmpHumidity;
                _tmpHumidity = _cursor.getFloat(_cursorIndexOfHumidity);
                final String _tmpFx;
                if (_cursor.isNull(_cursorIndexOfFx)) {
                    _tmpFx = null;
                } else {
                    _tmpFx = _cursor.getString(_cursorIndexOfFx);
                }
                final String _tmpFm;
                if (_cursor.isNull(_cursorIndexOfFm)) {
                    _tmpFm = null;
                } else {
                    _tmpFm = _cursor.getString(_cursorIndexOfFm);
                }
                final String _tmpSynopN;
                if (_cursor.isNull(_cursorIndexOfSynopN)) {
                    _tmpSynopN = null;
                } else {
                    _tmpSynopN = _cursor.getString(_cursorIndexOfSynopN);
                }
                final String _tmpSynopWw;
                if (_cursor.isNull(_cursorIndexOfSynopWw)) {
                    _tmpSynopWw = null;
                } else {
                    _tmpSynopWw = _cursor.getString(_cursorIndexOfSynopWw);
                }
                final Integer _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getInt(_cursorIndexOfIcon);
                }
                // Builds the entity from the fifteen values read above, in column order.
                _item = new CurrentWeatherEntity(_tmpId, _tmpStationId, _tmpTimestamp, _tmpTemperature, _tmpWindDirection, _tmpWindSpeed, _tmpPrecipitation, _tmpPressure, _tmpTemperatureB, _tmpHumidity, _tmpFx, _tmpFm, _tmpSynopN, _tmpSynopWw, _tmpIcon);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, and the statement serves only
            // this one call.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData observeFavourites() {
        final String _sql = "SELECT * FROM currentWeatherStationFavourite";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return this.database.getInvalidationTracker().<List<Favorite>>createLiveData(new String[]{"currentWeatherStationFavourite"}, false, new Callable<List<Favorite>>() {
            @Override
            public List<Favorite> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
                    final List<Favorite> _result = new ArrayList<Favorite>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Favorite _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpStationId;
                        // stationId may be NULL in this table, matching the nullable binding in
                        // the favourite insert adapter.
                        if (_cursor.isNull(_cursorIndexOfStationId)) {
                            _tmpStationId = null;
                        } else {
                            _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
                        }
                        _item = new Favorite(_tmpId, _tmpStationId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the query held by this LiveData once the callable is collected, as in
                // observeWeatherData.
                _statement.release();
            }
        });
    }

    @Override
    public void deleteFavourite(String id) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteFavouriteStatement.acquire();
        // The parameter is bound before the transaction starts, and the same statement object is
        // then executed inside it.
        _stmt.bindString(1, id);
        try {
            this.database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteFavouriteStatement.release(_stmt);
        }
    }

    @Override
    public void insertStations(List stations) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.stationInsertAdapter.insert(stations);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public boolean isFavourite(String id) {
        final String _sql = "SELECT EXISTS(SELECT * FROM currentWeatherStationFavourite WHERE stationId LIKE ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, id);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0) != 0;
            } else {
                // Covers a cursor with no first row; the method then reports false rather than
                // throwing.
                return false;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clearStations() {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = clearStationStatement.acquire();
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            clearStationStatement.release(_stmt);
        }
    }

    @Override
    public List getStations() {
        final String _sql = "SELECT * FROM currentWeatherStation";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "stationId");
            final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "stationName");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            // Sized to the row count; an empty station table returns an empty list.
            final List<ForecastData> _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ForecastData _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpStationId;
                _tmpStationId = _cursor.getString(_cursorIndexOfStationId);
                final String _tmpStationName;
                _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
                final GeoPoint _tmpGeoPoint;
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _tmpGeoPoint = new GeoPoint(_tmpLatitude, _tmpLongitude);
                _item = new ForecastData(_tmpId, _tmpStationId, _tmpStationName, _tmpGeoPoint);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertWeatherData(List data) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            weatherDataInsertAdapter.insert(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertFavourite(Favorite favorite) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.favouriteInsertAdapter.insert(favorite);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
