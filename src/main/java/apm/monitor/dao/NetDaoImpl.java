/*
 * Runs each MonitorNetDao query on the given RoomDatabase. Every write goes through its own
 * transaction, and the read goes through a cursor that is closed before returning. The fixed
 * statements are built once in the constructor and shared, acquired and released around each call.
 * The two id-list statements are built per call, with one placeholder per id. Each method first
 * asserts it is not inside a suspending transaction.
 */
package apm.monitor.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.xingyun.apm.storage.model.NetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MonitorNetDao over the monitor_net table of NetDataBase, in the form Room generates.
 */
public final class NetDaoImpl implements MonitorNetDao {
    /**
     * The database every statement runs on; its transactions wrap each write.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<NetModel> __insertionAdapterOfNetModel;

    /**
     * Compiled once and reused. acquire hands out the statement and release returns it, so each
     * use must release in finally.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public final SharedSQLiteStatement __preparedStmtOfResetStates;

    /**
     * Only builds objects here; no SQL runs until a method is called.
     */
    public NetDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNetModel = new EntityInsertionAdapter<NetModel>(__db) {
            @Override
            public String createQuery() {
                // A row with an existing recordId is replaced, so inserting a record again
                // overwrites its data, extras, state and createTime.
                return "INSERT OR REPLACE INTO `monitor_net` (`recordId`,`data`,`extras`,`state`,`createTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NetModel value) {
                // recordId is bound with no null check, so it must be set: Android's binding
                // rejects a null string.
                stmt.bindString(1, value.getRecordId());
                if (value.getData() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getData());
                }
                if (value.getExtras() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getExtras());
                }
                // state and createTime are primitives, so they are always bound, zero included.
                stmt.bindLong(4, value.getState());
                stmt.bindLong(5, value.getCreateTime());
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM monitor_net WHERE createTime < ?";
            }
        };
        this.__preparedStmtOfResetStates = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE monitor_net SET state = 0 WHERE state != 0";
            }
        };
    }

    /**
     * Returns an immutable empty list of types.
     */
    public static List<Class<?>> emptyTypeList() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final NetModel model) {
        // Throws before any work when called on a thread running a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfNetModel.insert(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteOlderThan(final long time) {
        __db.assertNotSuspendingTransaction();
        // Binds the time before the transaction. release in finally returns the statement even if
        // the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        _stmt.bindLong(1, time);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
    }

    @Override
    public void resetStates() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetStates.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfResetStates.release(_stmt);
        }
    }

    @Override
    public void deleteByIds(final String[] ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("DELETE FROM monitor_net WHERE recordId IN (");
        // Adds one ? per id, so for {"a","b"} the SQL ends IN (?,?). An empty array gives IN (),
        // which SQLite accepts and which matches no row; a null array throws here.
        StringUtil.appendPlaceholders(_sql, ids.length);
        _sql.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql.toString());
        // Ids start at index 1, since this statement has no other parameter.
        bindIds(_stmt, 1, ids);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<NetModel> getPending(final int count) {
        final String _sql = "SELECT * FROM monitor_net WHERE state = 0 ORDER BY createTime LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, count);
        __db.assertNotSuspendingTransaction();
        // Runs without a cancellation signal and without copying the cursor into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Throws when a column is missing from the result, so a schema mismatch shows at once.
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            // Sized to the row count, which the LIMIT keeps at or below count.
            final List<NetModel> _result = new ArrayList<NetModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // recordId is read directly, while the nullable data and extras are checked with
                // isNull first.
                final NetModel _item = new NetModel(_cursor.getString(_cursorIndexOfRecordId));
                _item.setData(_cursor.isNull(_cursorIndexOfData) ? null : _cursor.getString(_cursorIndexOfData));
                _item.setExtras(_cursor.isNull(_cursorIndexOfExtras) ? null : _cursor.getString(_cursorIndexOfExtras));
                _item.setState(_cursor.getInt(_cursorIndexOfState));
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and hands the query object back to Room's pool, on return and on
            // error alike.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateStateByIds(final int state, final String[] ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("UPDATE monitor_net SET state = ? WHERE recordId IN (");
        StringUtil.appendPlaceholders(_sql, ids.length);
        _sql.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql.toString());
        // state is parameter 1 and the ids follow from 2. For state 1 and ids {"a","b"}, the SQL
        // ends state = ? WHERE recordId IN (?,?), with 1, "a" and "b" bound at 1, 2 and 3.
        _stmt.bindLong(1, state);
        bindIds(_stmt, 2, ids);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Binds ids in array order from firstIndex. A null id is bound as NULL, which equals no
     * recordId, so that slot matches nothing.
     */
    private static void bindIds(SupportSQLiteStatement stmt, int firstIndex, String[] ids) {
        int index = firstIndex;
        for (String id : ids) {
            if (id == null) {
                stmt.bindNull(index);
            } else {
                stmt.bindString(index, id);
            }
            index++;
        }
    }
}
