/*
 * Runs MessageLimiteDao's three time-window statements against Room. The two reads share the
 * private query helper, which binds uid, now and window by position, and map its cursor into
 * entities or conversation ids; the delete compiles its own statement and runs it inside a
 * transaction. A record counts as recent when sendTime is above now minus window: with now 10000
 * and window 3000, sendTime 7001 and later count.
 */
package app.chat.limit;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.chat.bean.MessageLimiteEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Room's implementation of MessageLimiteDao, the queries its annotations give. */
public final class MessageLimiteDaoImpl implements MessageLimiteDao {
  public final RoomDatabase __db;

  public MessageLimiteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Every SQL passed here must order its placeholders uid, now, window, since they are bound to
   * positions 1, 2 and 3; the caller owns the returned cursor and must close it.
   */
  private Cursor query(String sql, String uid, long now, long window) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 3);
    if (uid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uid);
    }
    _statement.bindLong(2, now);
    _statement.bindLong(3, window);
    __db.assertNotSuspendingTransaction();
    return DBUtil.query(__db, _statement, false, null);
  }

  @Override
  public List<MessageLimiteEntity> queryRecent(final String uid, final long now, final long window) {
    // With now 10000 and window 3000 this returns rows from sendTime 7001 upward, oldest first; a
    // row at exactly 7000 is neither returned here nor removed by deleteExpired, which deletes
    // only below 7000.
    final Cursor _cursor = query("SELECT * FROM MessageLimiteEntity WHERE uid = ? AND sendTime > (? - ?) ORDER BY sendTime ASC", uid, now, window);
    try {
      final List<MessageLimiteEntity> _result = new ArrayList<MessageLimiteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessageLimiteEntity _item = new MessageLimiteEntity();
        // Column indexes are looked up again for each row; a missing column throws
        // IllegalArgumentException.
        _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _item.setUid(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "uid")));
        _item.setConversationId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId")));
        _item.setSendTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime")));
        _item.setType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<String> queryRecentTargets(final long now, final String uid, final long window) {
    // The SQL tests uid before the time, unlike the interface's query, so the helper's uid-first
    // binding lines up; DISTINCT yields each conversation once.
    final Cursor _cursor = query("SELECT DISTINCT conversationId FROM MessageLimiteEntity WHERE uid = ? AND sendTime > (? - ?)", uid, now, window);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Column 0 is the only one selected, conversationId; a NULL value is kept as a null entry.
        _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public int deleteExpired(final long now, final String uid, final long window) {
    __db.assertNotSuspendingTransaction();
    // Compiled for this one call and closed in the innermost finally, after the transaction ends,
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM MessageLimiteEntity WHERE uid = ? AND sendTime < (? - ?)");
    if (uid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uid);
    }
    _stmt.bindLong(2, now);
    _stmt.bindLong(3, window);
    __db.beginTransaction();
    try {
      // The count of removed rows becomes the method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      try {
        __db.endTransaction();
      } finally {
        try {
          _stmt.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
