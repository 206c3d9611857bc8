/*
 * Implements SpecialCareDao on a RoomDatabase with hand-written SQL and cursor mapping. One
 * insertion adapter serves both insert methods and binds the four SpecialCareInfo columns in the
 * fixed order ftuid, tuid, id, insertTime. The two delete statements are each compiled once and
 * borrowed for every call. Each write runs in its own transaction, which commits only after
 * setTransactionSuccessful, so an exception rolls it back in endTransaction. getAll reads columns
 * by name and turns SQL NULL into null fields, and every cursor or borrowed statement is released
 * in a finally block.
 */
package app.care;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.dao.care.SpecialCareInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpecialCareDaoImpl implements SpecialCareDao {
    public final RoomDatabase __db;

    // Under the OR REPLACE clause, a row that collides with an existing row's primary or unique
    // key replaces that row instead of being rejected.
    public final EntityInsertionAdapter<SpecialCareInfo> __insertionAdapterOfSpecialCareInfo;

    // A SharedSQLiteStatement compiles its SQL once and hands it out through acquire; each acquire
    // in this class is paired with a release in a finally block.
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByFtuid;

    public SpecialCareDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSpecialCareInfo = new EntityInsertionAdapter<SpecialCareInfo>(__db) {
            @Override
            public String createQuery() {
                // The placeholder order sets bind indices 1 to 4 used in bind below, so reordering
                // the columns here means changing both places.
                return "INSERT OR REPLACE INTO `special_care_info` (`ftuid`,`tuid`,`id`,`insertTime`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SpecialCareInfo value) {
                // A null value is bound explicitly as SQL NULL instead of being passed to
                // bindString.
                if (value.getFtuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFtuid());
                }
                if (value.getTuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTuid());
                }
                if (value.getId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getId());
                }
                if (value.getInsertTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getInsertTime());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM special_care_info";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByFtuid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM special_care_info Where ftuid = ?";
                return _query;
            }
        };
    }

    @Override
    public long[] insertAll(final List<SpecialCareInfo> list) {
        // Room's check that this blocking call is not running inside a suspending transaction; it
        // throws if it is.
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list, so a failure on any element leaves none of the
        // rows written.
        __db.beginTransaction();
        try {
            // Returns one row id per list element, in list order; an empty list gives an empty
            // array.
            long[] _result = __insertionAdapterOfSpecialCareInfo.insertAndReturnIdsArray(list);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released only after endTransaction,
        // so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The number of rows removed; 0 when the table is already empty.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void insert(final SpecialCareInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSpecialCareInfo.insert(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<SpecialCareInfo> getAll() {
        final String _sql = "SELECT * FROM special_care_info";
        // The query has no placeholders, so it takes zero bind arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied, and null means no cancellation signal is used.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indices are looked up once by column name, so the column order of SELECT * does not
            // matter; a missing column throws.
            final int _cursorIndexOfFtuid = CursorUtil.getColumnIndexOrThrow(_cursor, "ftuid");
            final int _cursorIndexOfTuid = CursorUtil.getColumnIndexOrThrow(_cursor, "tuid");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
            // Sized to the row count up front so adding each mapped row does not reallocate.
            final List<SpecialCareInfo> _result = new ArrayList<SpecialCareInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SpecialCareInfo _item;
                _item = new SpecialCareInfo();
                final String _tmpFtuid;
                // Each column is checked with isNull first, so SQL NULL is stored as a Java null.
                if (_cursor.isNull(_cursorIndexOfFtuid)) {
                    _tmpFtuid = null;
                } else {
                    _tmpFtuid = _cursor.getString(_cursorIndexOfFtuid);
                }
                _item.setFtuid(_tmpFtuid);
                final String _tmpTuid;
                if (_cursor.isNull(_cursorIndexOfTuid)) {
                    _tmpTuid = null;
                } else {
                    _tmpTuid = _cursor.getString(_cursorIndexOfTuid);
                }
                _item.setTuid(_tmpTuid);
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpInsertTime;
                if (_cursor.isNull(_cursorIndexOfInsertTime)) {
                    _tmpInsertTime = null;
                } else {
                    _tmpInsertTime = _cursor.getString(_cursorIndexOfInsertTime);
                }
                _item.setInsertTime(_tmpInsertTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both are released even if mapping throws partway through the rows.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int delete(final String ftuid) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFtuid.acquire();
        int _argIndex = 1;
        // A null ftuid binds NULL, and in SQL "ftuid = NULL" is never true, so delete(null)
        // removes 0 rows.
        if (ftuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, ftuid);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByFtuid.release(_stmt);
        }
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
