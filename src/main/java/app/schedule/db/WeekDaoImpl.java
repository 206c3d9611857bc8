/*
 * Implements WeekDao on a RoomDatabase in the same way as the schedule DAO. The constructor
 * prepares an insert adapter, an update adapter matched on puid and week, and two shared delete
 * statements. Every write runs inside its own transaction that is committed only if no exception
 * occurs. The two reads bind their arguments into pooled queries and map cursor rows to WeekInfo
 * objects. getAllByPuid builds a list, and getByPuidAndWeek maps at most one row.
 */
package app.schedule.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.courseschedule.bean.WeekInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WeekDaoImpl implements WeekDao {
  public final RoomDatabase __db;

  // Binds puid, week and lesson in the order of the INSERT column list.
  public final EntityInsertionAdapter<WeekInfo> __insertionAdapterOfWeekInfo;

  public final EntityDeletionOrUpdateAdapter<WeekInfo> __updateAdapterOfWeekInfo;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByPuidAndWeek;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByPuid;

  public WeekDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeekInfo = new EntityInsertionAdapter<WeekInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `week_info` (`puid`,`week`,`lesson`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeekInfo value) {
        // Null fields are bound as SQL NULL, because bindString is only given non-null values.
        if (value.getPuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPuid());
        }
        if (value.getWeek() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWeek());
        }
        if (value.getLesson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLesson());
        }
      }
    };
    // The update is matched on puid and week together, the entity's composite key. Both are
    // rebound in WHERE, so an update never moves a row to another puid or week.
    this.__updateAdapterOfWeekInfo = new EntityDeletionOrUpdateAdapter<WeekInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `week_info` SET `puid` = ?,`week` = ?,`lesson` = ? WHERE `puid` = ? AND `week` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeekInfo value) {
        if (value.getPuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPuid());
        }
        if (value.getWeek() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWeek());
        }
        if (value.getLesson() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLesson());
        }
        // Placeholders 4 and 5 fill the WHERE clause. For example, puid "p1" with week "3"
        // rewrites only the row ("p1", "3") and leaves "p1"'s other weeks alone.
        if (value.getPuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPuid());
        }
        if (value.getWeek() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWeek());
        }
      }
    };
    // Shared compiled statements are acquired per call and released in finally so they can be
    // reused.
    this.__preparedStmtOfDeleteByPuidAndWeek = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from week_info where puid = ? and week = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from week_info where puid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<WeekInfo> weeks) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction. If any row throws, none of the batch is kept,
    // and an empty list commits nothing.
    __db.beginTransaction();
    try {
      // The adapter binds and executes the insert statement once for each element of the list.
      __insertionAdapterOfWeekInfo.insert(weeks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final WeekInfo weekInfo) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds 1 when the (puid, week) row exists, otherwise 0.
      _total +=__updateAdapterOfWeekInfo.handle(weekInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByPuidAndWeek(final String puid, final String week) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPuidAndWeek.acquire();
    int _argIndex = 1;
    if (puid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, puid);
    }
    // Placeholder 2 is week. Both arguments go through the null checks, so a null is compared as
    // SQL NULL.
    _argIndex = 2;
    if (week == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, week);
    }
    __db.beginTransaction();
    try {
      // Deletes at most the one row with this puid and week. The return value is that row count.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPuidAndWeek.release(_stmt);
    }
  }

  @Override
  public int deleteByPuid(final String puid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPuid.acquire();
    int _argIndex = 1;
    if (puid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, puid);
    }
    __db.beginTransaction();
    try {
      // Removes every week of the puid at once. For example, a puid with weeks "1", "2" and "3"
      // returns 3.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPuid.release(_stmt);
    }
  }

  @Override
  public List<WeekInfo> getAllByPuid(final String puid) {
    final String _sql = "select * from week_info where puid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
      final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
      final int _cursorIndexOfLesson = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson");
      // The list is presized to the cursor's row count. The loop starts before the first row, so a
      // puid with no rows returns an empty list, never null.
      final List<WeekInfo> _result = new ArrayList<WeekInfo>(_cursor.getCount());
      // For example, rows ("p1","1") and ("p1","2") give two WeekInfo items in the order the
      // cursor returns them.
      while(_cursor.moveToNext()) {
        final WeekInfo _item;
        _item = new WeekInfo();
        final String _tmpPuid;
        if (_cursor.isNull(_cursorIndexOfPuid)) {
          _tmpPuid = null;
        } else {
          _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        }
        _item.setPuid(_tmpPuid);
        final String _tmpWeek;
        if (_cursor.isNull(_cursorIndexOfWeek)) {
          _tmpWeek = null;
        } else {
          _tmpWeek = _cursor.getString(_cursorIndexOfWeek);
        }
        _item.setWeek(_tmpWeek);
        final String _tmpLesson;
        if (_cursor.isNull(_cursorIndexOfLesson)) {
          _tmpLesson = null;
        } else {
          _tmpLesson = _cursor.getString(_cursorIndexOfLesson);
        }
        _item.setLesson(_tmpLesson);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WeekInfo getByPuidAndWeek(final String puid, final String week) {
    final String _sql = "select * from week_info where puid = ? and week = ?";
    // The pool is sized for two arguments, matching the two placeholders bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    if (week == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, week);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, and the finally block closes it and releases the pooled query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
      final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
      final int _cursorIndexOfLesson = CursorUtil.getColumnIndexOrThrow(_cursor, "lesson");
      final WeekInfo _result;
      // Only the first matching row is mapped. With no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new WeekInfo();
        final String _tmpPuid;
        if (_cursor.isNull(_cursorIndexOfPuid)) {
          _tmpPuid = null;
        } else {
          _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        }
        _result.setPuid(_tmpPuid);
        final String _tmpWeek;
        if (_cursor.isNull(_cursorIndexOfWeek)) {
          _tmpWeek = null;
        } else {
          _tmpWeek = _cursor.getString(_cursorIndexOfWeek);
        }
        _result.setWeek(_tmpWeek);
        final String _tmpLesson;
        if (_cursor.isNull(_cursorIndexOfLesson)) {
          _tmpLesson = null;
        } else {
          _tmpLesson = _cursor.getString(_cursorIndexOfLesson);
        }
        _result.setLesson(_tmpLesson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since puid, week and lesson are all strings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
