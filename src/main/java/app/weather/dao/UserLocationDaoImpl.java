/*
 * Implements UserLocationDao on Room with one insert adapter, one reusable delete statement and a
 * live query over the userLocation table, all bound to the RoomDatabase given to the constructor.
 * Each location is stored as id, name and separate latitude and longitude columns, which are split
 * from and rebuilt into a GeoPoint. Writes run inside transactions. observeLocations returns
 * LiveData that reruns its query whenever Room's invalidation tracker reports a change to
 * userLocation, so inserts and deletes made here reach observers with no extra calls.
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

import app.geo.GeoPoint;
import model.UserLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class UserLocationDaoImpl implements UserLocationDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter userLocationInsertionAdapter;
    private final SharedSQLiteStatement deleteLocationStatement;

    public UserLocationDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.userLocationInsertionAdapter = new EntityInsertionAdapter<UserLocation>(this.database) {
            @Override // androidx.room.EntityInsertionAdapter
            protected void bind(SupportSQLiteStatement statement, UserLocation entity) {
                // nullif turns an id of 0 into NULL, so a new location can leave its key to the
                // database.
                statement.bindLong(1, entity.getId());
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                // Null coordinates store NULL in both latitude and longitude. The early return
                // keeps the non-null case from going on to overwrite them.
                GeoPoint coordinates = entity.getCoordinates();
                if (coordinates != null) {
                    statement.bindDouble(3, coordinates.getLatitude());
                    statement.bindDouble(4, coordinates.getLongitude());
                    return;
                }
                statement.bindNull(3);
                statement.bindNull(4);
            }

            @Override // androidx.room.SharedSQLiteStatement
            protected String createQuery() {
                // OR REPLACE means inserting a location whose id already exists overwrites that
                // row instead of failing, unlike the abort-on-conflict inserts used for forecasts.
                return "INSERT OR REPLACE INTO `userLocation` (`id`,`name`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        this.deleteLocationStatement = new SharedSQLiteStatement(this.database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM userLocation WHERE id LIKE ?";
            }
        };
    }

    // This DAO needs no type converters of its own.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // app.weather.dao.UserLocationDao
    public LiveData<List<UserLocation>> observeLocations() {
        // One query object serves every rerun of call. It is therefore released in finalize, when
        // the callable is collected, rather than after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM userLocation", 0);
        // The tracker reruns call on a background executor whenever userLocation changes. The
        // false argument means the query is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"userLocation"}, false, new Callable<List<UserLocation>>() {
            @Override // java.lang.Object
            protected void finalize() {
                _statement.release();
            }

            @Override // java.util.concurrent.Callable
            public List<UserLocation> call() throws Exception {
                Cursor _cursor = DBUtil.query(UserLocationDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    List<UserLocation> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        GeoPoint _tmpCoordinates = null;
                        // Coordinates stay null only when both columns are NULL, mirroring bind. A
                        // row with either value present produces a GeoPoint.
                        if (!_cursor.isNull(_cursorIndexOfLatitude) || !_cursor.isNull(_cursorIndexOfLongitude)) {
                            _tmpCoordinates = new GeoPoint(_cursor.getDouble(_cursorIndexOfLatitude), _cursor.getDouble(_cursorIndexOfLongitude));
                        }
                        UserLocation _item = new UserLocation();
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                        _item.setCoordinates(_tmpCoordinates);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the shared query must survive for the next
                    // rerun.
                    _cursor.close();
                }
            }
        });
    }

    @Override // app.weather.dao.UserLocationDao
    public void deleteLocation(int id) {
        this.database.assertNotSuspendingTransaction();
        // The id is bound before the try. The statement is returned in the outer finally whether
        // the delete succeeds or throws.
        SupportSQLiteStatement _stmt = this.deleteLocationStatement.acquire();
        _stmt.bindLong(1, id);
        try {
            this.database.beginTransaction();
            try {
                // Deleting an id that matches no row changes nothing and raises no error.
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteLocationStatement.release(_stmt);
        }
    }

    @Override // app.weather.dao.UserLocationDao
    public void insertLocation(UserLocation location) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // A single-row insert in its own transaction. If it fails, setTransactionSuccessful is
            // skipped and endTransaction rolls the insert back.
            this.userLocationInsertionAdapter.insert(location);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
