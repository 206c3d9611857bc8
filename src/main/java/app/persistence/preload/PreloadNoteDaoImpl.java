/*
 * Implements PreloadNoteDao by binding SQL arguments against a RoomDatabase. Each write opens and
 * closes its own transaction. Delete statements are reused through SharedSQLiteStatement
 * acquire/release. Reads take a pooled RoomSQLiteQuery whose cursor is read, then closed and
 * released in finally. Every method asserts that it is not running inside a suspending transaction
 * before touching the database.
 */
package app.persistence.preload;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

import java.util.Collections;
import java.util.List;

public final class PreloadNoteDaoImpl implements PreloadNoteDao {
    /**
     * The database that every statement, query and transaction in this class runs against.
     */
    public final RoomDatabase __db;

    /**
     * Writes a PreloadNote with INSERT OR REPLACE, binding its four fields in column order.
     */
    public final EntityInsertionAdapter<PreloadNote> __insertionAdapterOfPreloadNote;

    /**
     * Each acquire of these shared statements is paired with a release in the finally block of the
     * method that used it.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteBeforeTime;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByNoteId;

    public PreloadNoteDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPreloadNote = new EntityInsertionAdapter<PreloadNote>(__db) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 4 are noteId, data, version and createTime, and bind below
                // must use the same indexes.
                return "INSERT OR REPLACE INTO `PreloadNote` (`noteId`,`data`,`version`,`createTime`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PreloadNote value) {
                // Null strings go through bindNull, so the column stores SQL NULL.
                if (value.getNoteId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getNoteId());
                }
                if (value.getData() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getData());
                }
                // version and createTime are primitives, so they are bound as longs with no null
                // case.
                stmt.bindLong(3, value.getVersion());
                stmt.bindLong(4, value.getCreateTime());
            }
        };
        this.__preparedStmtOfDeleteBeforeTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from PreloadNote where createTime<?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByNoteId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from PreloadNote where noteId=?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final PreloadNote preloadNote) {
        __db.assertNotSuspendingTransaction();
        // Because endTransaction runs in finally, it commits only if setTransactionSuccessful was
        // reached and rolls back if the insert threw.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPreloadNote.insert(preloadNote);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteBeforeTime(final long time) {
        __db.assertNotSuspendingTransaction();
        // The acquired statement has its single placeholder at index 1; with time 1000 it runs
        // "createTime<1000".
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBeforeTime.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released after endTransaction, inside finally, so it returns to the
            // shared slot even when the delete throws.
            __preparedStmtOfDeleteBeforeTime.release(_stmt);
        }
    }

    @Override
    public void deleteByNoteId(final String noteId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNoteId.acquire();
        int _argIndex = 1;
        // A null noteId is bound as NULL, and in SQL "noteId = NULL" matches no row, so nothing is
        // deleted.
        if (noteId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, noteId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByNoteId.release(_stmt);
        }
    }

    @Override
    public int queryVersion(final String noteId) {
        final String _sql = "select version from PreloadNote where noteId=?";
        // Takes a pooled query sized for one argument; the finally block releases it back to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (noteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, noteId);
        }
        __db.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // Only the first row is read. With no matching row, including a null noteId, the
            // result is 0, so 0 can mean either a missing note or a stored version of 0.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public PreloadNote queryNote(final String noteId) {
        final String _sql = "select * from PreloadNote where noteId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (noteId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, noteId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, and the call throws if the result lacks one, so the order
            // of SELECT * does not matter.
            final int _cursorIndexOfNoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final PreloadNote _result;
            // Only the first row is mapped. The method returns null when nothing matches, so
            // callers must check for null.
            if (_cursor.moveToFirst()) {
                _result = new PreloadNote();
                final String _tmpNoteId;
                if (_cursor.isNull(_cursorIndexOfNoteId)) {
                    _tmpNoteId = null;
                } else {
                    _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
                }
                _result.setNoteId(_tmpNoteId);
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                _result.setData(_tmpData);
                _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
                _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No TypeConverters are needed, since every PreloadNote field is a String or a primitive.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
