/*
 * Stores and reads rows of the course_task_red_count table through Room. insert writes one
 * TaskRedCount inside a transaction, replacing any row that conflicts on the table's key.
 * findLiveByPuid returns an observable list of rows that is queried again whenever the table
 * changes, and findByPuidAndAid returns one row synchronously. Both readers map cursor columns by
 * name onto a fresh TaskRedCount through its setters, turning SQL NULL text columns into null
 * fields.
 */
package com.elnoren.mobile.course.persistence.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TaskRedCountDao_Impl implements TaskRedCountDao {
  /**
   * Database that every statement here runs against; it supplies the transactions, the query
   * helper and the invalidation tracker that drives the live query.
   */
  public final RoomDatabase __db;

  /**
   * Built once per DAO and reused by every insert call; it compiles the INSERT OR REPLACE
   * statement and binds a TaskRedCount to it.
   */
  public final EntityInsertionAdapter<TaskRedCount> __insertionAdapterOfTaskRedCount;

  public TaskRedCountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskRedCount = new EntityInsertionAdapter<TaskRedCount>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a unique or primary key is deleted and the new
        // one written, so inserting the same record twice leaves one row instead of raising a
        // constraint error.
        return "INSERT OR REPLACE INTO `course_task_red_count` (`aid`,`puid`,`courseId`,`classId`,`read`,`startTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskRedCount value) {
        // Placeholders are 1-based and follow the column list order: aid 1, puid 2, courseId 3,
        // classId 4, read 5, startTime 6. Null strings are bound as SQL NULL rather than passed to
        // bindString.
        if (value.getAid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAid());
        }
        if (value.getPuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPuid());
        }
        if (value.getCourseId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCourseId());
        }
        if (value.getClassId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getClassId());
        }
        // read and startTime are primitives, so they are always bound as integers and never as
        // NULL.
        stmt.bindLong(5, value.getRead());
        stmt.bindLong(6, value.getStartTime());
      }
    };
  }

  @Override
  public void insert(final TaskRedCount taskRedCount) {
    // Throws when the current thread is inside a suspending transaction, because this method
    // blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskRedCount.insert(taskRedCount);
      // Marking success before endTransaction makes it commit; if insert throws, this line is
      // skipped and the finally block rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<TaskRedCount>> findLiveByPuid(final String puid) {
    final String _sql = "SELECT * FROM course_task_red_count WHERE puid = ?";
    // Acquires a pooled statement with one argument slot. The live data holds it for its whole
    // lifetime because the query runs again on each invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null puid binds NULL, and puid = NULL is never true in SQL, so the list comes back empty
    // rather than matching rows whose puid is null.
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    // The tracker watches course_task_red_count and reruns call() whenever the table changes, for
    // example after insert; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"course_task_red_count"}, false, new Callable<List<TaskRedCount>>() {
      public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

      @Override
      public List<TaskRedCount> call() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Runs the bound statement with no cancellation signal; the finally block closes the
        // cursor even if a column lookup throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name on each run, so SELECT * maps correctly whatever the
          // table's column order; a missing column throws IllegalArgumentException.
          final int _cursorIndexOfAid = CursorUtil.getColumnIndexOrThrow(_cursor, "aid");
          final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
          final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          // Presized to the row count; when no rows match, the result is an empty list, never
          // null.
          final List<TaskRedCount> _result = new ArrayList<TaskRedCount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TaskRedCount _item;
            final String _tmpAid;
            if (_cursor.isNull(_cursorIndexOfAid)) {
              _tmpAid = null;
            } else {
              _tmpAid = _cursor.getString(_cursorIndexOfAid);
            }
            _item = new TaskRedCount();
            _item.setAid(_tmpAid);
            final String _tmpPuid;
            if (_cursor.isNull(_cursorIndexOfPuid)) {
              _tmpPuid = null;
            } else {
              _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
            }
            _item.setPuid(_tmpPuid);
            final String _tmpCourseId;
            if (_cursor.isNull(_cursorIndexOfCourseId)) {
              _tmpCourseId = null;
            } else {
              _tmpCourseId = _cursor.getString(_cursorIndexOfCourseId);
            }
            _item.setCourseId(_tmpCourseId);
            final String _tmpClassId;
            if (_cursor.isNull(_cursorIndexOfClassId)) {
              _tmpClassId = null;
            } else {
              _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
            }
            _item.setClassId(_tmpClassId);
            final int _tmpRead;
            _tmpRead = _cursor.getInt(_cursorIndexOfRead);
            _item.setRead(_tmpRead);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            _result.add(_item);
          }
          // Exit hook of the instrumentation, paired with the entry call at the top of call().
          NBSRunnableInstrumentation.sufRunMethod(this);
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The statement goes back to the pool only when this callable is garbage-collected, since
        // every rerun of call() reuses its bound argument.
        _statement.release();
      }
    });
  }

  @Override
  public TaskRedCount findByPuidAndAid(final String puid, final String aid) {
    final String _sql = "SELECT * FROM course_task_red_count WHERE puid = ? AND aid = ?";
    // Two slots, puid at 1 and aid at 2; as in the live query, a null for either argument matches
    // no rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    if (aid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, aid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAid = CursorUtil.getColumnIndexOrThrow(_cursor, "aid");
      final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final TaskRedCount _result;
      // Only the first row is mapped; further matches are ignored, and when nothing matches the
      // method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpAid;
        if (_cursor.isNull(_cursorIndexOfAid)) {
          _tmpAid = null;
        } else {
          _tmpAid = _cursor.getString(_cursorIndexOfAid);
        }
        _result = new TaskRedCount();
        _result.setAid(_tmpAid);
        final String _tmpPuid;
        if (_cursor.isNull(_cursorIndexOfPuid)) {
          _tmpPuid = null;
        } else {
          _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        }
        _result.setPuid(_tmpPuid);
        final String _tmpCourseId;
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _tmpCourseId = null;
        } else {
          _tmpCourseId = _cursor.getString(_cursorIndexOfCourseId);
        }
        _result.setCourseId(_tmpCourseId);
        final String _tmpClassId;
        if (_cursor.isNull(_cursorIndexOfClassId)) {
          _tmpClassId = null;
        } else {
          _tmpClassId = _cursor.getString(_cursorIndexOfClassId);
        }
        _result.setClassId(_tmpClassId);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _result.setRead(_tmpRead);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Unlike the live query, this one-shot read releases its statement right after closing the
      // cursor.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because every column maps to a String, int or long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
