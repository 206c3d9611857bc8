/*
 * Implements the config table access over a RoomDatabase, using three helpers built once in the
 * constructor: an INSERT OR REPLACE adapter, an UPDATE OR ABORT adapter keyed on id, and a shared
 * DELETE statement. Each of the three write methods runs its statement between beginTransaction
 * and endTransaction, so an exception skips setTransactionSuccessful and the change is rolled
 * back. The two lookups bind the caller's id into every id placeholder, read only the first cursor
 * row, and return null when there is none. Pooled statements and cursors are handed back in
 * finally blocks.
 */
package app.remind2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;

import java.util.Collections;
import java.util.List;

public final class RemindConfigDaoImpl implements RemindConfigDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<RemindConfig> __insertionAdapterOfRemindConfig;

  public final EntityDeletionOrUpdateAdapter<RemindConfig> __updateAdapterOfRemindConfig;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByBindRemindId;

  public RemindConfigDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemindConfig = new EntityInsertionAdapter<RemindConfig>(__db) {
      @Override
      public String createQuery() {
        // With REPLACE, a row that collides on a unique constraint is deleted and the new one is
        // inserted, instead of the insert failing.
        return "INSERT OR REPLACE INTO `punch_remind_config` (`id`,`bindRemindId`,`clockId1`,`clockId2`,`clockId3`,`clockId4`,`clockId5`,`clockId6`,`clockId7`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindConfig value) {
        // Positions follow the column list in the query: 1 is id, 2 is bindRemindId, and 3 to 9
        // are clockId1 to clockId7.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBindRemindId());
        stmt.bindLong(3, value.getClockId1());
        stmt.bindLong(4, value.getClockId2());
        stmt.bindLong(5, value.getClockId3());
        stmt.bindLong(6, value.getClockId4());
        stmt.bindLong(7, value.getClockId5());
        stmt.bindLong(8, value.getClockId6());
        stmt.bindLong(9, value.getClockId7());
      }
    };
    this.__updateAdapterOfRemindConfig = new EntityDeletionOrUpdateAdapter<RemindConfig>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation fails this statement with an exception, and the
        // row to rewrite is chosen by the id in the WHERE clause.
        return "UPDATE OR ABORT `punch_remind_config` SET `id` = ?,`bindRemindId` = ?,`clockId1` = ?,`clockId2` = ?,`clockId3` = ?,`clockId4` = ?,`clockId5` = ?,`clockId6` = ?,`clockId7` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindConfig value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBindRemindId());
        stmt.bindLong(3, value.getClockId1());
        stmt.bindLong(4, value.getClockId2());
        stmt.bindLong(5, value.getClockId3());
        stmt.bindLong(6, value.getClockId4());
        stmt.bindLong(7, value.getClockId5());
        stmt.bindLong(8, value.getClockId6());
        stmt.bindLong(9, value.getClockId7());
        // Position 10 fills the WHERE clause, so only a row whose id equals the object's id is
        // rewritten, and zero rows change if none matches.
        stmt.bindLong(10, value.getId());
      }
    };
    // A single compiled DELETE is kept and reused across calls. Each acquire must be paired with a
    // release, or the shared copy stays locked and later calls build new statements.
    this.__preparedStmtOfDeleteByBindRemindId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from punch_remind_config where bindRemindId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertConfig(final RemindConfig config) {
    // Throws before any work if called from inside a suspending transaction on this database,
    // where a blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the inserted row. On failure the exception propagates, and
      // endTransaction rolls the insert back.
      long _result = __insertionAdapterOfRemindConfig.insertAndReturnId(config);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateConfig(final RemindConfig config) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the object and returns how many rows the UPDATE changed, so 0 means no row
      // had this id.
      _total +=__updateAdapterOfRemindConfig.handle(config);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByBindRemindId(final long id) {
    __db.assertNotSuspendingTransaction();
    // Acquiring locks the shared statement until the release in the finally block, which runs even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBindRemindId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted: 0 when no row has this bindRemindId, and every row
      // that shares it is removed together.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByBindRemindId.release(_stmt);
    }
  }

  @Override
  public RemindConfig findConfigById(final long id) {
    final String _sql = "select * from punch_remind_config where bindRemindId = ? or clockId1 = ? or clockId2 = ? or clockId3 = ? or clockId4 = ? or clockId5 = ? or clockId6 = ? or clockId7 = ?";
    // Takes a pooled query sized for eight arguments, and the same id is then bound to each of the
    // eight placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    _argIndex = 3;
    _statement.bindLong(_argIndex, id);
    _argIndex = 4;
    _statement.bindLong(_argIndex, id);
    _argIndex = 5;
    _statement.bindLong(_argIndex, id);
    _argIndex = 6;
    _statement.bindLong(_argIndex, id);
    _argIndex = 7;
    _statement.bindLong(_argIndex, id);
    _argIndex = 8;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and has no cancellation signal. It stays open until the finally
    // block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name, so the column order of select * does not matter,
      // while a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBindRemindId = CursorUtil.getColumnIndexOrThrow(_cursor, "bindRemindId");
      final int _cursorIndexOfClockId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "clockId1");
      final int _cursorIndexOfClockId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "clockId2");
      final int _cursorIndexOfClockId3 = CursorUtil.getColumnIndexOrThrow(_cursor, "clockId3");
      final int _cursorIndexOfClockId4 = CursorUtil.getColumnIndexOrThrow(_cursor, "clockId4");
      final int _cursorIndexOfClockId5 = CursorUtil.getColumnIndexOrThrow(_cursor, "clockId5");
      final int _cursorIndexOfClockId6 = CursorUtil.getColumnIndexOrThrow(_cursor, "clockId6");
      final int _cursorIndexOfClockId7 = CursorUtil.getColumnIndexOrThrow(_cursor, "clockId7");
      final RemindConfig _result;
      // Only the first matching row is used. For example, with id 42 and one row whose clockId3 is
      // 42 and another whose bindRemindId is 42, the result is whichever row SQLite returns first.
      if(_cursor.moveToFirst()) {
        _result = new RemindConfig();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setBindRemindId(_cursor.getLong(_cursorIndexOfBindRemindId));
        _result.setClockId1(_cursor.getLong(_cursorIndexOfClockId1));
        _result.setClockId2(_cursor.getLong(_cursorIndexOfClockId2));
        _result.setClockId3(_cursor.getLong(_cursorIndexOfClockId3));
        _result.setClockId4(_cursor.getLong(_cursorIndexOfClockId4));
        _result.setClockId5(_cursor.getLong(_cursorIndexOfClockId5));
        _result.setClockId6(_cursor.getLong(_cursorIndexOfClockId6));
        _result.setClockId7(_cursor.getLong(_cursorIndexOfClockId7));
      } else {
        // No row held the id in any of the eight columns.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and returning the query to its pool happen on every path, including
      // exceptions thrown while reading rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RemindInfo findRemindInfo(final long id, final String puid) {
    final String _sql = "SELECT remindId,puid,title,content,read,repeat,priority,open,operation,looperType,happenTime,remindTime,remindType from punch_remind_config LEFT JOIN punch_remind ON punch_remind.remindId = punch_remind_config.bindRemindId where puid = ? and (bindRemindId = ? or clockId1 = ? or clockId2 = ? or clockId3 = ? or clockId4 = ? or clockId5 = ? or clockId6 = ? or clockId7 = ?)";
    // Nine arguments: puid comes first, then the id for bindRemindId and for each of the seven
    // clock columns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 9);
    int _argIndex = 1;
    // A null puid is bound as SQL NULL. Because puid = NULL is never true, no row then matches and
    // the method returns null.
    if(puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    _argIndex = 3;
    _statement.bindLong(_argIndex, id);
    _argIndex = 4;
    _statement.bindLong(_argIndex, id);
    _argIndex = 5;
    _statement.bindLong(_argIndex, id);
    _argIndex = 6;
    _statement.bindLong(_argIndex, id);
    _argIndex = 7;
    _statement.bindLong(_argIndex, id);
    _argIndex = 8;
    _statement.bindLong(_argIndex, id);
    _argIndex = 9;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final RemindInfo _result;
      // Columns are read by position, so indexes 0 to 12 must stay in the order of the select
      // list, with remindId first and remindType last.
      if(_cursor.moveToFirst()) {
        _result = new RemindInfo();
        _result.setRemindId(_cursor.getLong(0));
        // Text columns are checked for NULL and mapped to a Java null, while numeric columns are
        // read directly with getInt or getLong.
        _result.setPuid(_cursor.isNull(1) ? null : _cursor.getString(1));
        _result.setTitle(_cursor.isNull(2) ? null : _cursor.getString(2));
        _result.setContent(_cursor.isNull(3) ? null : _cursor.getString(3));
        _result.setRead(_cursor.getInt(4));
        _result.setRepeat(_cursor.isNull(5) ? null : _cursor.getString(5));
        _result.setPriority(_cursor.getInt(6));
        _result.setOpen(_cursor.getInt(7));
        _result.setOperation(_cursor.getInt(8));
        _result.setLooperType(_cursor.getInt(9));
        _result.setHappenTime(_cursor.getLong(10));
        _result.setRemindTime(_cursor.getLong(11));
        _result.setRemindType(_cursor.getInt(12));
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
   * Returns an immutable empty list.
   */
  public static List<Class<?>> emptyClasses() {
    return Collections.emptyList();
  }
}
