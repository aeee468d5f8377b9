/*
 * Reads and writes the warningRegion and warning tables of a Room database, turning rows into
 * ForecastMeta, ItemRecord and ItemGroup objects. The constructor builds prepared insert, update
 * and delete statements once, and each write method runs one of them inside its own transaction.
 * The two grouped reads, fetchForecasts for coroutines and observeLocalities as LiveData, work in
 * three steps. They collect the region ids from the cursor, call loadWarningsByRegion to fill one
 * list per id, then rewind the cursor to build one ItemGroup per region row. A single
 * DateConverter turns Date fields into timestamps on write and back into dates on read.
 */
package app.weather.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import converter.DateConverter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import model.ForecastMeta;
import model.ItemGroup;
import model.ItemRecord;

/**
 * Implements WeatherDao against the RoomDatabase passed to the constructor; every adapter and
 * statement below is tied to that one database and reused across calls.
 */
public final class WarningDaoImpl implements WeatherDao {
    private final RoomDatabase __db;
    /**
     * Inserts ForecastMeta objects into warningRegion; insertForecastMeta returns the row id it
     * produces.
     */
    private final EntityInsertionAdapter<ForecastMeta> __insertionAdapterOfForecastMeta;
    /**
     * Inserts ItemRecord objects into warning; when handed a list it binds and executes the
     * statement once per record.
     */
    private final EntityInsertionAdapter<ItemRecord> __insertionAdapterOfForecastRecord;
    /**
     * Updates the warning row whose id matches the record's id, overwriting all nine columns.
     */
    private final EntityDeletionOrUpdateAdapter<ItemRecord> __updateAdapterOfForecastRecord;
    /**
     * Deletes every row of warning; it has no arguments, so one compiled statement can be reused
     * by each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllForecastRecords;
    /**
     * Deletes every row of warningRegion, reused the same way as the warning delete.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllForecastMeta;

    /**
     * The write adapters and the readers share this converter, so a Date stored through
     * toTimestamp is read back through toDate of the same instance.
     */
    private final DateConverter __dateConverter = new DateConverter();

    /**
     * Only builds the adapters and statements; nothing is compiled or run here, because the Room
     * statement classes prepare their SQL when first acquired.
     */
    public WarningDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfForecastMeta = new EntityInsertionAdapter<ForecastMeta>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into SQL NULL, so such a row is not stored
                // under the literal id 0, while OR REPLACE lets a nonzero id that already exists
                // overwrite its row.
                return "INSERT OR REPLACE INTO `warningRegion` (`id`,`regionId`) VALUES (nullif(?, 0),?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ForecastMeta value) {
                statement.bindLong(1, value.getId());
                // Nulls must go through bindNull, so regionId is checked before bindString is
                // used.
                if (value.getRegionId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getRegionId());
                }
            }
        };
        this.__insertionAdapterOfForecastRecord = new EntityInsertionAdapter<ItemRecord>(__db) {
            @Override
            protected String createQuery() {
                // Nine placeholders in column order, filled by index 1 to 9 in bind below; adding
                // a column means changing this list and every index after it.
                return "INSERT OR REPLACE INTO `warning` (`id`,`regionId`,`warningId`,`level`,`text`,`title`,`timeStart`,`timeStop`,`notificationShown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ItemRecord value) {
                statement.bindLong(1, value.getId());
                // regionId is bound with bindLong and no null check, unlike the string columns
                // around it.
                statement.bindLong(2, value.getRegionId());
                if (value.getWarningId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getWarningId());
                }
                statement.bindLong(4, value.getLevel());
                if (value.getText() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getText());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getTitle());
                }
                final Long _tmp;
                // toTimestamp yields a Long that may be null; a null is stored as SQL NULL instead
                // of being unboxed.
                _tmp = __dateConverter.toTimestamp(value.getTimeStart());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = __dateConverter.toTimestamp(value.getTimeStop());
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp_1);
                }
                final int _tmp_2;
                // The flag is stored as integer 1 or 0; the readers treat any nonzero value as
                // true.
                _tmp_2 = value.isNotificationShown() ? 1 : 0;
                statement.bindLong(9, _tmp_2);
            }
        };
        this.__updateAdapterOfForecastRecord = new EntityDeletionOrUpdateAdapter<ItemRecord>(__db) {
            @Override
            protected String createQuery() {
                // OR ABORT stops this statement on a constraint failure and undoes its changes;
                // the target row is chosen by the id bound at index 10.
                return "UPDATE OR ABORT `warning` SET `id` = ?,`regionId` = ?,`warningId` = ?,`level` = ?,`text` = ?,`title` = ?,`timeStart` = ?,`timeStop` = ?,`notificationShown` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ItemRecord value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getRegionId());
                if (value.getWarningId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getWarningId());
                }
                statement.bindLong(4, value.getLevel());
                if (value.getText() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getText());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getTitle());
                }
                final Long _tmp;
                _tmp = __dateConverter.toTimestamp(value.getTimeStart());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = __dateConverter.toTimestamp(value.getTimeStop());
                if (_tmp_1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, _tmp_1);
                }
                final int _tmp_2;
                _tmp_2 = value.isNotificationShown() ? 1 : 0;
                statement.bindLong(9, _tmp_2);
                // The WHERE value is the same getId as index 1, so this update can change every
                // other field but never moves a row to a different id.
                statement.bindLong(10, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAllForecastRecords = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM warning";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllForecastMeta = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM warningRegion";
                return _query;
            }
        };
    }

    @Override
    public long insertForecastMeta(final ForecastMeta forecastMeta) {
        // The insert runs in its own transaction, and insertAndReturnId hands back the row id of
        // the row it wrote, which is how a caller that passed 0 learns the stored id.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfForecastMeta.insertAndReturnId(forecastMeta);
            // Must come before endTransaction or the insert is rolled back; an exception skips
            // this line, so the finally then rolls back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertForecasts(final List<ItemRecord> forecastRecords) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in under one transaction, so a failure on any record rolls back
            // every record of the call; an empty list inserts nothing and still commits.
            __insertionAdapterOfForecastRecord.insert(forecastRecords);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllForecasts() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in the outer finally, so the shared
        // statement becomes available to the next call even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForecastRecords.acquire();
        try {
            __db.beginTransaction();
            try {
                // The number of deleted rows returned here is ignored.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllForecastRecords.release(_stmt);
        }
    }

    @Override
    public void deleteAllLocalities() {
        // Clears warningRegion only; rows in warning stay in place and are still returned by
        // observeForecasts.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForecastMeta.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAllForecastMeta.release(_stmt);
        }
    }

    @Override
    public Object fetchForecasts(final Continuation<? super List<ItemGroup>> $completion) {
        final String _sql = "SELECT * FROM warningRegion";
        // Acquired per call and released in the callable's finally, because this query runs only
        // once.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Lets cancelling the coroutine also cancel the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<ItemGroup>>() {
            @Override
            public List<ItemGroup> call() throws Exception {
                // One transaction covers the region query and the warning query made by
                // loadWarningsByRegion, so both reads see the same database state.
                __db.beginTransaction();
                try {
                    // The cursor is read twice, once for keys and once for groups, so it has to be
                    // able to move back to the start.
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "regionId");
                        // One list per distinct region id; a repeated id keeps the first list, so
                        // two groups with the same id end up sharing one list instance.
                        final LongSparseArray<ArrayList<ItemRecord>> _collectionItems = new LongSparseArray<ArrayList<ItemRecord>>();
                        while (_cursor.moveToNext()) {
                            final Long _tmpKey;
                            // Rows whose id is NULL add no key and later get their own empty list.
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpKey = null;
                            } else {
                                _tmpKey = _cursor.getLong(_cursorIndexOfId);
                            }
                            if (_tmpKey != null) {
                                if (!_collectionItems.containsKey(_tmpKey)) {
                                    _collectionItems.put(_tmpKey, new ArrayList<ItemRecord>());
                                }
                            }
                        }
                        // Rewinds to before the first row so the second loop starts again at row
                        // 0.
                        _cursor.moveToPosition(-1);
                        // Fills each list in place; afterwards the list stored under key 5 holds
                        // every warning whose regionId is 5.
                        loadWarningsByRegion(_collectionItems);
                        // Sized to the row count, since each region row produces exactly one
                        // group.
                        final List<ItemGroup> _result = new ArrayList<ItemGroup>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final ItemGroup _item;
                            final ForecastMeta _tmpMeta;
                            // A group gets a null meta only when both id and regionId are NULL;
                            // any other row gets a ForecastMeta even if one of the two is NULL.
                            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRegionId))) {
                                _tmpMeta = new ForecastMeta();
                                final int _tmpId;
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                _tmpMeta.setId(_tmpId);
                                final String _tmpRegionId;
                                if (_cursor.isNull(_cursorIndexOfRegionId)) {
                                    _tmpRegionId = null;
                                } else {
                                    _tmpRegionId = _cursor.getString(_cursorIndexOfRegionId);
                                }
                                _tmpMeta.setRegionId(_tmpRegionId);
                            }  else  {
                                _tmpMeta = null;
                            }
                            final ArrayList<ItemRecord> _tmpItemsCollection;
                            final Long _tmpKey_1;
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpKey_1 = null;
                            } else {
                                _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                            }
                            // A non-null id picks the list filled above, e.g. region 5 with
                            // warnings 11 and 12 gets those two records; a NULL id gets a fresh
                            // empty list.
                            if (_tmpKey_1 != null) {
                                _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
                            } else {
                                _tmpItemsCollection = new ArrayList<ItemRecord>();
                            }
                            _item = new ItemGroup();
                            _item.setMeta(_tmpMeta);
                            _item.setItems(_tmpItemsCollection);
                            _result.add(_item);
                        }
                        // Reached only after every group is built; an exception before this point
                        // makes endTransaction roll the read transaction back.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                        _statement.release();
                    }
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public LiveData<List<ItemRecord>> observeForecasts() {
        final String _sql = "SELECT * FROM warning";
        // Acquired once per LiveData rather than once per run, so it is released in finalize
        // instead of after each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[] {"warning"}, false, new Callable<List<ItemRecord>>() {
            @Override
            public List<ItemRecord> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name, so SELECT * works in any column order, but a
                    // missing column throws instead of giving a default.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "regionId");
                    final int _cursorIndexOfWarningId = CursorUtil.getColumnIndexOrThrow(_cursor, "warningId");
                    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTimeStart = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStart");
                    final int _cursorIndexOfTimeStop = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStop");
                    final int _cursorIndexOfNotificationShown = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationShown");
                    final List<ItemRecord> _result = new ArrayList<ItemRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ItemRecord _item;
                        _item = new ItemRecord();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpRegionId;
                        // regionId is read with getLong and no NULL check, matching how it is
                        // written.
                        _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
                        _item.setRegionId(_tmpRegionId);
                        final String _tmpWarningId;
                        if (_cursor.isNull(_cursorIndexOfWarningId)) {
                            _tmpWarningId = null;
                        } else {
                            _tmpWarningId = _cursor.getString(_cursorIndexOfWarningId);
                        }
                        _item.setWarningId(_tmpWarningId);
                        final int _tmpLevel;
                        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                        _item.setLevel(_tmpLevel);
                        final String _tmpText;
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _tmpText = null;
                        } else {
                            _tmpText = _cursor.getString(_cursorIndexOfText);
                        }
                        _item.setText(_tmpText);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _item.setTitle(_tmpTitle);
                        final Long _tmp;
                        // Checked with isNull first so a NULL column reaches toDate as null
                        // instead of as a number.
                        if (_cursor.isNull(_cursorIndexOfTimeStart)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTimeStart);
                        }
                        final Date _tmpTimeStart;
                        _tmpTimeStart = __dateConverter.toDate(_tmp);
                        _item.setTimeStart(_tmpTimeStart);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfTimeStop)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStop);
                        }
                        final Date _tmpTimeStop;
                        _tmpTimeStop = __dateConverter.toDate(_tmp_1);
                        _item.setTimeStop(_tmpTimeStop);
                        final boolean _tmpNotificationShown;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfNotificationShown);
                        // Any nonzero stored value counts as shown, matching the 1 or 0 the
                        // adapters write.
                        _tmpNotificationShown = _tmp_2 != 0;
                        _item.setNotificationShown(_tmpNotificationShown);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the shared query statement when this callable is garbage collected, since
            // the LiveData may run it many times before that.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<ItemGroup>> observeLocalities() {
        final String _sql = "SELECT * FROM warningRegion";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[] {"warning", "warningRegion"}, true, new Callable<List<ItemGroup>>() {
            @Override
            public List<ItemGroup> call() throws Exception {
                __db.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "regionId");
                        final LongSparseArray<ArrayList<ItemRecord>> _collectionItems = new LongSparseArray<ArrayList<ItemRecord>>();
                        while (_cursor.moveToNext()) {
                            final Long _tmpKey;
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpKey = null;
                            } else {
                                _tmpKey = _cursor.getLong(_cursorIndexOfId);
                            }
                            if (_tmpKey != null) {
                                if (!_collectionItems.containsKey(_tmpKey)) {
                                    _collectionItems.put(_tmpKey, new ArrayList<ItemRecord>());
                                }
                            }
                        }
                        _cursor.moveToPosition(-1);
                        loadWarningsByRegion(_collectionItems);
                        final List<ItemGroup> _result = new ArrayList<ItemGroup>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final ItemGroup _item;
                            final ForecastMeta _tmpMeta;
                            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRegionId))) {
                                _tmpMeta = new ForecastMeta();
                                final int _tmpId;
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                                _tmpMeta.setId(_tmpId);
                                final String _tmpRegionId;
                                if (_cursor.isNull(_cursorIndexOfRegionId)) {
                                    _tmpRegionId = null;
                                } else {
                                    _tmpRegionId = _cursor.getString(_cursorIndexOfRegionId);
                                }
                                _tmpMeta.setRegionId(_tmpRegionId);
                            }  else  {
                                _tmpMeta = null;
                            }
                            final ArrayList<ItemRecord> _tmpItemsCollection;
                            final Long _tmpKey_1;
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpKey_1 = null;
                            } else {
                                _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                            }
                            if (_tmpKey_1 != null) {
                                _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
                            } else {
                                _tmpItemsCollection = new ArrayList<ItemRecord>();
                            }
                            _item = new ItemGroup();
                            _item.setMeta(_tmpMeta);
                            _item.setItems(_tmpItemsCollection);
                            _result.add(_item);
                        }
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // Unlike fetchForecasts, only the cursor is closed here; the statement is
                        // needed for the next rerun and is released in finalize.
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Fills the list stored under each region key with the warnings of that region.
    private void loadWarningsByRegion(final LongSparseArray<ArrayList<ItemRecord>> _map) {
        // With no keys there is nothing to fill, and the query below would otherwise get an empty
        // IN list.
        if (_map.isEmpty()) {
            return;
        }
        // With more keys than one statement may bind, RelationUtil splits the keys into batches
        // within that limit and calls this method on each batch, so each call below binds no more
        // than the limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
                loadWarningsByRegion(map);
                return Unit.INSTANCE;
            });
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Selects the nine warning columns in a fixed order; the constant cursor indexes further
        // down depend on that order.
        _stringBuilder.append("SELECT `id`,`regionId`,`warningId`,`level`,`text`,`title`,`timeStart`,`timeStop`,`notificationShown` FROM `warning` WHERE `regionId` IN (");
        final int _inputSize = _map.size();
        // One placeholder per key, e.g. three region ids give IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The query has no other arguments, so the argument count equals the number of keys.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binds keys from index 1 in the array's sorted key order; IN ignores the order, so only
        // the count has to match the placeholders.
        for (int i = 0; i < _map.size(); i++) {
            final long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // The grouping key is looked up by name; if the column is missing, the method returns
            // and every list stays empty instead of throwing.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "regionId");
            if (_itemKeyIndex == -1) {
                return;
            }
            // Positions are taken from the SELECT list above rather than looked up, so reordering
            // that list means updating all nine of them.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfRegionId = 1;
            final int _cursorIndexOfWarningId = 2;
            final int _cursorIndexOfLevel = 3;
            final int _cursorIndexOfText = 4;
            final int _cursorIndexOfTitle = 5;
            final int _cursorIndexOfTimeStart = 6;
            final int _cursorIndexOfTimeStop = 7;
            final int _cursorIndexOfNotificationShown = 8;
            while (_cursor.moveToNext()) {
                final long _key = _cursor.getLong(_itemKeyIndex);
                // Each returned regionId was one of the bound keys, so a list is normally found;
                // the null check skips any row without one.
                final ArrayList<ItemRecord> _tmpRelation = _map.get(_key);
                if (_tmpRelation != null) {
                    final ItemRecord _item_1;
                    _item_1 = new ItemRecord();
                    final int _tmpId;
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                    _item_1.setId(_tmpId);
                    final long _tmpRegionId;
                    _tmpRegionId = _cursor.getLong(_cursorIndexOfRegionId);
                    _item_1.setRegionId(_tmpRegionId);
                    final String _tmpWarningId;
                    if (_cursor.isNull(_cursorIndexOfWarningId)) {
                        _tmpWarningId = null;
                    } else {
                        _tmpWarningId = _cursor.getString(_cursorIndexOfWarningId);
                    }
                    _item_1.setWarningId(_tmpWarningId);
                    final int _tmpLevel;
                    _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
                    _item_1.setLevel(_tmpLevel);
                    final String _tmpText;
                    if (_cursor.isNull(_cursorIndexOfText)) {
                        _tmpText = null;
                    } else {
                        _tmpText = _cursor.getString(_cursorIndexOfText);
                    }
                    _item_1.setText(_tmpText);
                    final String _tmpTitle;
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                    }
                    _item_1.setTitle(_tmpTitle);
                    final Long _tmp;
                    if (_cursor.isNull(_cursorIndexOfTimeStart)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfTimeStart);
                    }
                    final Date _tmpTimeStart;
                    _tmpTimeStart = __dateConverter.toDate(_tmp);
                    _item_1.setTimeStart(_tmpTimeStart);
                    final Long _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfTimeStop)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfTimeStop);
                    }
                    final Date _tmpTimeStop;
                    _tmpTimeStop = __dateConverter.toDate(_tmp_1);
                    _item_1.setTimeStop(_tmpTimeStop);
                    final boolean _tmpNotificationShown;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfNotificationShown);
                    _tmpNotificationShown = _tmp_2 != 0;
                    _item_1.setNotificationShown(_tmpNotificationShown);
                    // Warnings are appended in the order the cursor returns them, so each region's
                    // list keeps the query's row order.
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Returns an empty list; this DAO creates its own DateConverter field instead of receiving
     * one.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }
}
