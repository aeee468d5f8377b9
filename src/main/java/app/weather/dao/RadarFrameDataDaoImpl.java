/*
 * Stores and reads RadarEntity rows in the radarFrameData table of the Room database given to the
 * constructor. The constructor prepares an insert adapter, an update adapter and shared delete
 * statements. Both adapters bind the same eight columns in the same order and pass timestamps
 * through one DateConverter. Writes each run in a transaction of their own. Reads come in two
 * forms: getAll queries once on the calling thread, while observeAll wraps the same row mapping in
 * LiveData that reruns whenever the table changes. Both read paths build each RadarEntity with its
 * no-argument constructor and setters.
 */
package app.weather.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import converter.DateConverter;

import model.RadarEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RadarFrameDataDaoImpl implements RadarFrameDataDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<RadarEntity> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<RadarEntity> updateAdapter;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  // One converter serves the binds in both adapters and both read paths, so stored timestamps and
  // rebuilt Dates go through the same pair of conversions.
  private final DateConverter dateConverter = new DateConverter();

  public RadarFrameDataDaoImpl(RoomDatabase database) {
    this.database = database;
    // Bind positions follow createQuery's column list: 1 is id, 2 is the timestamp, 3 to 5 are the
    // image id, URL and path, and 6 to 8 are the linet image id, URL and path.
    this.insertAdapter = new EntityInsertionAdapter<RadarEntity>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, RadarEntity entity) {
        statement.bindLong(1, entity.getId());
        // When the converter returns null, the timestamp column gets SQL NULL.
        final Long _tmp = dateConverter.toTimestamp(entity.getTimestamp());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entity.getImageId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImageId());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImagePath());
        }
        if (entity.getLinetImageId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLinetImageId());
        }
        if (entity.getLinetImageUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLinetImageUrl());
        }
        if (entity.getLinetImagePath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLinetImagePath());
        }
      }

      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes a conflicting row throw instead of overwriting, and inside
        // insertAll that throw rolls back the whole batch. nullif sends an id of 0 as NULL, so new
        // entities are not stored with an explicit id of 0.
        return "INSERT OR ABORT INTO `radarFrameData` (`id`,`timestamp`,`imageId`,`imageUrl`,`imagePath`,`linetImageId`,`linetImageUrl`,`linetImagePath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
    };
    // Binds the same eight values as the insert adapter, then binds the id again at position 9 for
    // the WHERE clause. The row is found by its id, and its id column is set to that same value.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<RadarEntity>(database) {
      @Override
      protected void bind(SupportSQLiteStatement statement, RadarEntity entity) {
        statement.bindLong(1, entity.getId());
        final Long _tmp = dateConverter.toTimestamp(entity.getTimestamp());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entity.getImageId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImageId());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        if (entity.getImagePath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImagePath());
        }
        if (entity.getLinetImageId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLinetImageId());
        }
        if (entity.getLinetImageUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLinetImageUrl());
        }
        if (entity.getLinetImagePath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLinetImagePath());
        }
        statement.bindLong(9, entity.getId());
      }

      @Override
      protected String createQuery() {
        // UPDATE OR ABORT throws on a constraint conflict. An entity whose id matches no row
        // changes nothing and raises no error.
        return "UPDATE OR ABORT `radarFrameData` SET `id` = ?,`timestamp` = ?,`imageId` = ?,`imageUrl` = ?,`imagePath` = ?,`linetImageId` = ?,`linetImageUrl` = ?,`linetImagePath` = ? WHERE `id` = ?";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RadarFrameData WHERE id LIKE ?";
        return _query;
      }
    };
    // Compiled once and reused by every deleteAll call through acquire and release.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RadarFrameData";
        return _query;
      }
    };
  }

  // Reports no converter classes; the DateConverter is instead held directly as a field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<RadarEntity>> observeAll() {
    // The query is acquired once here and reused by every rerun of the callable below, so it
    // cannot be released after each run.
    final String _sql = "SELECT * FROM RadarFrameData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The invalidation tracker watches the RadarFrameData table, and after a write to it the
    // callable runs again, so the LiveData emits a newly built list. false means the query is not
    // wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"RadarFrameData"}, false, new Callable<List<RadarEntity>>() {
      @Override
      public List<RadarEntity> call() throws Exception {
        // Runs each time the LiveData recomputes; only the cursor is closed per run, and the query
        // object stays for the next run.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfLinetImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "linetImageId");
          final int _cursorIndexOfLinetImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "linetImageUrl");
          final int _cursorIndexOfLinetImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "linetImagePath");
          // The list is sized to the row count; an empty table yields an empty list, not null.
          final List<RadarEntity> _result = new ArrayList<RadarEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RadarEntity _item;
            _item = new RadarEntity();
            // The id is a primitive int, so it is read without a null check.
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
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
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpImageId;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmpImageId = null;
            } else {
              _tmpImageId = _cursor.getString(_cursorIndexOfImageId);
            }
            _item.setImageId(_tmpImageId);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpImagePath;
            if (_cursor.isNull(_cursorIndexOfImagePath)) {
              _tmpImagePath = null;
            } else {
              _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            }
            _item.setImagePath(_tmpImagePath);
            final String _tmpLinetImageId;
            if (_cursor.isNull(_cursorIndexOfLinetImageId)) {
              _tmpLinetImageId = null;
            } else {
              _tmpLinetImageId = _cursor.getString(_cursorIndexOfLinetImageId);
            }
            _item.setLinetImageId(_tmpLinetImageId);
            // The linet path is read before the linet URL; the order has no effect because each
            // value goes to its own setter.
            final String _tmpLinetImagePath;
            if (_cursor.isNull(_cursorIndexOfLinetImagePath)) {
              _tmpLinetImagePath = null;
            } else {
              _tmpLinetImagePath = _cursor.getString(_cursorIndexOfLinetImagePath);
            }
            _item.setLinetImagePath(_tmpLinetImagePath);
            final String _tmpLinetImageUrl;
            if (_cursor.isNull(_cursorIndexOfLinetImageUrl)) {
              _tmpLinetImageUrl = null;
            } else {
              _tmpLinetImageUrl = _cursor.getString(_cursorIndexOfLinetImageUrl);
            }
            _item.setLinetImageUrl(_tmpLinetImageUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared query is released only when this callable is finalized, because it has to
      // outlive every rerun of call.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAll() {
    // Throws inside a suspending transaction; the delete then runs in a transaction of its own.
    database.assertNotSuspendingTransaction();
    // The shared statement is handed back in the outer finally, so it is returned even when the
    // delete or the commit throws.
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
  public List<RadarEntity> getAll() {
    // The same mapping as observeAll, but run once on the calling thread, with its own query
    // object that is released in the finally.
    final String _sql = "SELECT * FROM RadarFrameData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // false means the cursor is used as returned, without copying it first; no cancellation signal
    // is passed.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
      final int _cursorIndexOfLinetImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "linetImageId");
      final int _cursorIndexOfLinetImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "linetImageUrl");
      final int _cursorIndexOfLinetImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "linetImagePath");
      // The list is sized to the row count; an empty table returns an empty list.
      final List<RadarEntity> _result = new ArrayList<RadarEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RadarEntity _item;
        _item = new RadarEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Date _tmpTimestamp;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = dateConverter.toDate(_tmp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpImageId;
        if (_cursor.isNull(_cursorIndexOfImageId)) {
          _tmpImageId = null;
        } else {
          _tmpImageId = _cursor.getString(_cursorIndexOfImageId);
        }
        _item.setImageId(_tmpImageId);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpImagePath;
        if (_cursor.isNull(_cursorIndexOfImagePath)) {
          _tmpImagePath = null;
        } else {
          _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
        }
        _item.setImagePath(_tmpImagePath);
        final String _tmpLinetImageId;
        if (_cursor.isNull(_cursorIndexOfLinetImageId)) {
          _tmpLinetImageId = null;
        } else {
          _tmpLinetImageId = _cursor.getString(_cursorIndexOfLinetImageId);
        }
        _item.setLinetImageId(_tmpLinetImageId);
        final String _tmpLinetImagePath;
        if (_cursor.isNull(_cursorIndexOfLinetImagePath)) {
          _tmpLinetImagePath = null;
        } else {
          _tmpLinetImagePath = _cursor.getString(_cursorIndexOfLinetImagePath);
        }
        _item.setLinetImagePath(_tmpLinetImagePath);
        final String _tmpLinetImageUrl;
        if (_cursor.isNull(_cursorIndexOfLinetImageUrl)) {
          _tmpLinetImageUrl = null;
        } else {
          _tmpLinetImageUrl = _cursor.getString(_cursorIndexOfLinetImageUrl);
        }
        _item.setLinetImageUrl(_tmpLinetImageUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<RadarEntity> entities) {
    // Throws if called inside a suspending transaction; otherwise the whole batch runs in one
    // transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If any entity hits an ABORT conflict, setTransactionSuccessful is skipped and
      // endTransaction rolls back the rows already inserted in this call.
      insertAdapter.insert(entities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final RadarEntity entityToUpdate) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the UPDATE for this one entity, and the transaction commits only if that
      // update finishes without throwing.
      updateAdapter.handle(entityToUpdate);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
