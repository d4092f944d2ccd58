/*
 * Stores and loads NetworkRequest objects as rows of the NetworkRequestStore table through Room.
 * Each write runs inside its own database transaction, and rows are matched by the id column. The
 * headers and query-parameter maps are stored as JSON text, and the dispatch flag as 0 or 1,
 * through the same converter instance used for reading, so both directions stay consistent.
 * getRequestsNotInProgress rebuilds objects column by column, and deleteOldestNetworkRequest trims
 * one row at a time by timestamp. The SQL column order in each adapter must match the bind indexes
 * in its bind method.
 */
package com.intuit.utilities.components.reliabletransmission;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public class NetworkRequestDao_Impl implements NetworkRequestDao{
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfNetworkRequest;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNetworkRequest;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfNetworkRequest;

    private final SharedSQLiteStatement __preparedStmtOfDeleteOldestNetworkRequest;

    // One converter instance is shared by all adapters and the read path, so a map written as JSON
    // here is parsed back by the same Gson setup.
    private final NetworkRequestTypeConverter __networkRequestTypeConverter = new NetworkRequestTypeConverter();

    public NetworkRequestDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNetworkRequest = new EntityInsertionAdapter<NetworkRequest>(__db) {
            public String createQuery() {
                // OR REPLACE makes inserting a request whose id already exists overwrite that row
                // instead of failing, so re-inserting a loaded request replaces it.
                return "INSERT OR REPLACE INTO `NetworkRequestStore`(`id`,`url`,`method`,`payload`,`headers`,`queryParams`,`retryCount`,`dispatchInProgress`,`timestamp`,`objectSize`,`retryTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Bind indexes 1 to 11 follow the column list in the INSERT statement; nullable object
            // fields bind SQL NULL, primitives always bind a number.
            public void bind(SupportSQLiteStatement stmt, NetworkRequest value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUrl());
                }
                stmt.bindLong(3, (long) value.getMethod());
                if (value.getPayload() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.getPayload());
                }
                String _tmp;
                // The map is turned into a JSON string before binding, because SQLite has no map
                // type.
                _tmp = __networkRequestTypeConverter.toString(value.getHeaders());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                String _tmp_1;
                _tmp_1 = __networkRequestTypeConverter.toString(value.getQueryParams());
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_1);
                }
                stmt.bindLong(7, (long) value.getRetryCount());
                // The boolean is stored as 1 for true and 0 for false, which is what the
                // dispatchInProgress == 0 filter on the read path relies on.
                stmt.bindLong(8, __networkRequestTypeConverter.toInt(value.getDispatchInProgress()));

                stmt.bindLong(9, value.getTimestamp());
                stmt.bindLong(10, (long) value.getObjectSize());

                stmt.bindLong(11, value.getRetryTime());
            }
        };
        this.__deletionAdapterOfNetworkRequest = new EntityDeletionOrUpdateAdapter<NetworkRequest>(__db) {
            public String createQuery() {
                return "DELETE FROM `NetworkRequestStore` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, NetworkRequest value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfNetworkRequest = new EntityDeletionOrUpdateAdapter<NetworkRequest>(__db) {
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the statement instead of replacing a
                // row; a request whose id has no row updates nothing.
                return "UPDATE OR ABORT `NetworkRequestStore` SET `id` = ?,`url` = ?,`method` = ?,`payload` = ?,`headers` = ?,`queryParams` = ?,`retryCount` = ?,`dispatchInProgress` = ?,`timestamp` = ?,`objectSize` = ?,`retryTime` = ? WHERE `id` = ?";
            }

            // Indexes 1 to 11 set every column, including id itself; index 12 is the id in the
            // WHERE clause, so the row is found by the request's current id.
            public void bind(SupportSQLiteStatement stmt, NetworkRequest value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUrl());
                }
                stmt.bindLong(3, (long) value.getMethod());
                if (value.getPayload() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, value.getPayload());
                }
                String _tmp;
                _tmp = __networkRequestTypeConverter.toString(value.getHeaders());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                String _tmp_1;
                _tmp_1 = __networkRequestTypeConverter.toString(value.getQueryParams());
                if (_tmp_1 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp_1);
                }
                stmt.bindLong(7, (long) value.getRetryCount());
                stmt.bindLong(8, __networkRequestTypeConverter.toInt(value.getDispatchInProgress()));
                stmt.bindLong(9, value.getTimestamp());
                stmt.bindLong(10, (long) value.getObjectSize());
                stmt.bindLong(11, (long)value.getRetryTime());

                if (value.getId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getId());
                }
            }
        };
        // A SharedSQLiteStatement compiles the delete once and hands it out again through acquire
        // and release, instead of preparing it on each call.
        this.__preparedStmtOfDeleteOldestNetworkRequest = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The subquery picks exactly one id, the row with the smallest timestamp, so each
                // call removes at most one row; on an empty table nothing is deleted and 0 is
                // returned.
                String _query = "DELETE From NetworkRequestStore WHERE id IN (SELECT id FROM NetworkRequestStore ORDER BY timeStamp LIMIT 1)";
                return _query;
            }
        };
    }

    public void insertNetworkRequest(NetworkRequest networkRequest) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfNetworkRequest.insert(networkRequest);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // handleMultiple runs the id-based delete once per argument and returns the number of rows
    // removed; requests with no stored row add 0, so the result can be smaller than the number of
    // arguments.
    public int deleteNetworkRequests(NetworkRequest... networkRequests) {
        int _total_1 = 0;
        __db.beginTransaction();
        try {
            int _result = __deletionAdapterOfNetworkRequest.handleMultiple(networkRequests);
            _total_1 += _result;
            __db.setTransactionSuccessful();
            return _total_1;
        } finally {
            __db.endTransaction();
        }
    }

    // The update is committed only if handle returns normally; if it throws, endTransaction rolls
    // back without setTransactionSuccessful.
    public void updateNetworkRequest(NetworkRequest networkRequest) {
        __db.beginTransaction();
        try {
            __updateAdapterOfNetworkRequest.handle(networkRequest);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Returns how many rows the delete removed, 1 when the table had rows and 0 when it was empty.
    public int deleteOldestNetworkRequest() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldestNetworkRequest.acquire();
        __db.beginTransaction();
        try {
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // The statement is released after the transaction ends, in finally, so it goes back to
            // the shared pool even when executeUpdateDelete throws.
            __preparedStmtOfDeleteOldestNetworkRequest.release(_stmt);
        }
    }
    // Reads up to itemsPerDispatch requests that are not marked as in dispatch, ordered by
    // retryTime ascending and then by timestamp, so rows with retryTime 0 come before rows with a
    // later retry time.
    public NetworkRequest[] getRequestsNotInProgress(int itemsPerDispatch) {
        final String _sql = "SELECT * FROM NetworkRequestStore WHERE dispatchInProgress == 0 ORDER BY retryTime , timeStamp ASC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Binds the LIMIT; SQLite treats a negative limit as no limit, so a negative argument
        // returns every matching row.
        _statement.bindLong(_argIndex, itemsPerDispatch);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfMethod = _cursor.getColumnIndexOrThrow("method");
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfHeaders = _cursor.getColumnIndexOrThrow("headers");
            final int _cursorIndexOfQueryParams = _cursor.getColumnIndexOrThrow("queryParams");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retryCount");
            final int _cursorIndexOfDispatchInProgress = _cursor.getColumnIndexOrThrow("dispatchInProgress");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfObjectSize = _cursor.getColumnIndexOrThrow("objectSize");
            final int _cursorIndexOfRetryTime = _cursor.getColumnIndexOrThrow("retryTime");
            // The array is sized from the cursor's row count, so its length equals the number of
            // rows read, never more than the limit.
            final NetworkRequest[] _result = new NetworkRequest[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpMethod;
                _tmpMethod = _cursor.getInt(_cursorIndexOfMethod);
                final byte[] _tmpPayload;
                _tmpPayload = _cursor.getBlob(_cursorIndexOfPayload);
                final Map<String, String> _tmpHeaders;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfHeaders);
                _tmpHeaders = __networkRequestTypeConverter.toMap(_tmp);
                final Map<String, String> _tmpQueryParams;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfQueryParams);
                _tmpQueryParams = __networkRequestTypeConverter.toMap(_tmp_1);
                final NetworkRequest _item;
                // The constructor assigns a new random id, the current time and an objectSize
                // taken from the payload length; the setters below overwrite each of these with
                // the stored values, so a row comes back with its original id and timestamp.
                _item = new NetworkRequest(_tmpUrl,_tmpMethod,_tmpPayload,_tmpHeaders,_tmpQueryParams);
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                // setId is protected, so it can only be called here because this class is in the
                // same package as NetworkRequest.
                _item.setId(_tmpId);
                final int _tmpRetryCount;
                _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
                _item.setRetryCount(_tmpRetryCount);
                final boolean _tmpDispatchInProgress;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfDispatchInProgress);
                _tmpDispatchInProgress = __networkRequestTypeConverter.toBoolean(_tmp_2);
                _item.setDispatchInProgress(_tmpDispatchInProgress);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                final int _tmpObjectSize;
                _tmpObjectSize = _cursor.getInt(_cursorIndexOfObjectSize);
                _item.setObjectSize(_tmpObjectSize);
                final long _tmpRetryTime;
                _tmpRetryTime = _cursor.getLong(_cursorIndexOfRetryTime);
                _item.setRetryTime((long)_tmpRetryTime);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released in finally, so both are freed
            // even if a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

}
