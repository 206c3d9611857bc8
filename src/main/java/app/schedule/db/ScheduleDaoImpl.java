/*
 * Implements ScheduleDao on top of a RoomDatabase. The constructor builds reusable statement
 * objects for insert, update and delete by puid. Each write checks for a suspending transaction,
 * begins a transaction, marks it successful only after the statement runs, and ends it in finally,
 * so an exception rolls the change back. getByPuid binds puid into a pooled query and maps at most
 * one row of the cursor to a ScheduleInfo.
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

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleDaoImpl implements ScheduleDao {
  // Every adapter and statement below is tied to this database, and all transactions run through
  // it.
  public final RoomDatabase __db;

  // Binds the five ScheduleInfo fields in the order of the INSERT column list, so the bind indexes
  // must follow that list.
  public final EntityInsertionAdapter<ScheduleInfo> __insertionAdapterOfScheduleInfo;

  public final EntityDeletionOrUpdateAdapter<ScheduleInfo> __updateAdapterOfScheduleInfo;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByPuid;

  public ScheduleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScheduleInfo = new EntityInsertionAdapter<ScheduleInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `schedule_info` (`puid`,`curriculum`,`curriculumCode`,`lessonCode`,`currentWeek`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleInfo value) {
        // Each nullable getter is checked so that a null field is stored as SQL NULL rather than
        // passed to bindString.
        if (value.getPuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPuid());
        }
        if (value.getCurriculum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCurriculum());
        }
        if (value.getCurriculumCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCurriculumCode());
        }
        if (value.getLessonCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLessonCode());
        }
        if (value.getCurrentWeek() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrentWeek());
        }
      }
    };
    // The update matches rows on puid, the entity's key. Because puid is bound both in SET and in
    // WHERE, an update can never change a row's puid.
    this.__updateAdapterOfScheduleInfo = new EntityDeletionOrUpdateAdapter<ScheduleInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement and undoes its change if it breaks a constraint.
        return "UPDATE OR ABORT `schedule_info` SET `puid` = ?,`curriculum` = ?,`curriculumCode` = ?,`lessonCode` = ?,`currentWeek` = ? WHERE `puid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleInfo value) {
        if (value.getPuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPuid());
        }
        if (value.getCurriculum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCurriculum());
        }
        if (value.getCurriculumCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCurriculumCode());
        }
        if (value.getLessonCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLessonCode());
        }
        if (value.getCurrentWeek() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrentWeek());
        }
        // Placeholder 6 is the WHERE puid. For example, a ScheduleInfo with puid "p1" rewrites the
        // row whose puid is "p1". If no such row exists, nothing changes.
        if (value.getPuid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPuid());
        }
      }
    };
    // One compiled delete statement is shared across calls. deleteByPuid acquires it and must
    // release it after each use.
    this.__preparedStmtOfDeleteByPuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from schedule_info where puid = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ScheduleInfo scheduleInfo) {
    // Room check that fails if this thread is inside a suspending transaction, where a blocking
    // transaction would not be allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row, or -1 if the insert failed.
      long _result = __insertionAdapterOfScheduleInfo.insertAndReturnId(scheduleInfo);
      // endTransaction in finally commits only when this line has run. An exception thrown earlier
      // skips it and the work is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ScheduleInfo scheduleInfo) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 1 when a row with that puid exists, otherwise
      // 0, so callers can tell a missing row from an update.
      _total +=__updateAdapterOfScheduleInfo.handle(scheduleInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByPuid(final String puid) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts. It is released in finally, after
    // endTransaction, so later calls can reuse it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPuid.acquire();
    int _argIndex = 1;
    if (puid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, puid);
    }
    __db.beginTransaction();
    try {
      // Returns how many rows were deleted, 0 when no row has that puid.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPuid.release(_stmt);
    }
  }

  @Override
  public ScheduleInfo getByPuid(final String puid) {
    final String _sql = "select * from schedule_info where puid = ?";
    // The query comes from a pool sized for one argument. The finally block releases it so it can
    // be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used directly instead of copied, and null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name and throws if the table has no such column.
      final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
      final int _cursorIndexOfCurriculum = CursorUtil.getColumnIndexOrThrow(_cursor, "curriculum");
      final int _cursorIndexOfCurriculumCode = CursorUtil.getColumnIndexOrThrow(_cursor, "curriculumCode");
      final int _cursorIndexOfLessonCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lessonCode");
      final int _cursorIndexOfCurrentWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "currentWeek");
      final ScheduleInfo _result;
      // Only the first row is read. With no match the method returns null, and any extra rows are
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new ScheduleInfo();
        final String _tmpPuid;
        if (_cursor.isNull(_cursorIndexOfPuid)) {
          _tmpPuid = null;
        } else {
          _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        }
        _result.setPuid(_tmpPuid);
        final String _tmpCurriculum;
        if (_cursor.isNull(_cursorIndexOfCurriculum)) {
          _tmpCurriculum = null;
        } else {
          _tmpCurriculum = _cursor.getString(_cursorIndexOfCurriculum);
        }
        _result.setCurriculum(_tmpCurriculum);
        final String _tmpCurriculumCode;
        if (_cursor.isNull(_cursorIndexOfCurriculumCode)) {
          _tmpCurriculumCode = null;
        } else {
          _tmpCurriculumCode = _cursor.getString(_cursorIndexOfCurriculumCode);
        }
        _result.setCurriculumCode(_tmpCurriculumCode);
        final String _tmpLessonCode;
        if (_cursor.isNull(_cursorIndexOfLessonCode)) {
          _tmpLessonCode = null;
        } else {
          _tmpLessonCode = _cursor.getString(_cursorIndexOfLessonCode);
        }
        _result.setLessonCode(_tmpLessonCode);
        final String _tmpCurrentWeek;
        if (_cursor.isNull(_cursorIndexOfCurrentWeek)) {
          _tmpCurrentWeek = null;
        } else {
          _tmpCurrentWeek = _cursor.getString(_cursorIndexOfCurrentWeek);
        }
        _result.setCurrentWeek(_tmpCurrentWeek);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO needs no type converters, since every column is a plain string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
