/*
 * Stores and reads ClazzCache rows in a Room database. The constructor builds one insertion
 * adapter and one shared delete statement, and every write reuses them inside its own transaction.
 * Each read binds puid plus one other key into a pooled query and copies the columns, by name,
 * onto a new ClazzCache. The three LiveData finders give their query to the invalidation tracker,
 * which reruns the mapping callable whenever the ClazzCache table changes, so observers get fresh
 * rows without calling again. findByPuidAndClassId instead runs once, on the caller's thread.
 */
package com.elnoren.mobile.course.persistence.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.course.persistence.db.ClazzCache;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ClazzCacheDaoImpl implements ClazzCacheDao {
  /**
   * Shared by every method for transactions, queries and the invalidation tracker; the adapter and
   * the delete statement are bound to this same database.
   */
  public final RoomDatabase __db;

  /**
   * Reused by insert and insertAll: it prepares its INSERT once and rebinds it for each entity.
   */
  public final EntityInsertionAdapter<ClazzCache> __insertionAdapterOfClazzCache;

  /**
   * Pooled DELETE statement: deleteAll must acquire it before use and release it afterwards so
   * that the next call can reuse the compiled statement.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the adapter and the delete statement once per DAO instance; neither one compiles its
   * SQL until it is first acquired.
   */
  public ClazzCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClazzCache = new EntityInsertionAdapter<ClazzCache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that collides with a stored row on a key or unique constraint
        // overwrite that row instead of throwing, so caching the same row twice leaves one copy.
        return "INSERT OR REPLACE INTO `ClazzCache` (`courseId`,`classId`,`isMirror`,`fid`,`chatid`,`bbsid`,`courseName`,`clazzName`,`teacherfactor`,`imgUrl`,`role`,`personid`,`puid`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder positions follow the column list in createQuery, from 1 for courseId to 14 for
      // updateTime; reordering one without the other writes values into the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, ClazzCache value) {
        // Each nullable String field writes SQL NULL when it is null, because bindString rejects a
        // null value.
        if (value.getCourseId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCourseId());
        }
        if (value.getClassId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClassId());
        }
        // isMirror, role and updateTime are bound as numbers with no null check.
        stmt.bindLong(3, value.getIsMirror());
        if (value.getFid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFid());
        }
        if (value.getChatid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChatid());
        }
        if (value.getBbsid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBbsid());
        }
        if (value.getCourseName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCourseName());
        }
        if (value.getClazzName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getClazzName());
        }
        if (value.getTeacherfactor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTeacherfactor());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImgUrl());
        }
        stmt.bindLong(11, value.getRole());
        if (value.getPersonid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPersonid());
        }
        if (value.getPuid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPuid());
        }
        // updateTime is bound and read back as a long, while isMirror and role are read back with
        // getInt.
        stmt.bindLong(14, value.getUpdateTime());
      }
    };
    // Shared so that repeated deleteAll calls reuse one compiled statement instead of preparing
    // the SQL each time.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: this clears every cached row for every puid.
        final String query = "DELETE FROM ClazzCache";
        return query;
      }
    };
  }

  /**
   * All rows go in under one transaction. If any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back, so none of the list is stored. An empty list commits an
   * empty transaction and changes nothing.
   */
  @Override
  public void insertAll(final List<ClazzCache> caches) {
    // Throws if called from within a suspending Room transaction, before any transaction work
    // starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfClazzCache.insert(caches);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path and commits only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed: 3 when three rows are cached, 0 on an empty table.
   */
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts so that the finally block can release it whatever
    // happens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction, which returns the statement to the shared slot for the next
      // deleteAll.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Emits only the first row that matches both keys. If several rows match, SQLite decides which
   * comes first because the query has no ORDER BY. With no match the LiveData emits null.
   */
  @Override
  public LiveData<ClazzCache> findLiveByPuidAndBbsid(final String puid, final String bbsid) {
    final String _sql = "SELECT * FROM ClazzCache WHERE puid = ? AND bbsid = ?";
    // Takes a pooled query object sized for two arguments; positions 1 and 2 below must match the
    // two placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and puid = NULL is never true in SQL. Passing null for
    // either key therefore finds no row, even if some row has a null in that column.
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    if (bbsid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bbsid);
    }
    // The query does not run here. The tracker runs the callable on a background executor when the
    // LiveData becomes active, and again each time the ClazzCache table is invalidated. The false
    // flag means the callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClazzCache"}, false, new Callable<ClazzCache>() {
      public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
      @Override
      public ClazzCache call() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        final ClazzCache _result;
        try {
          // Indices are looked up by name, so the column order in the table does not matter. A
          // renamed or missing column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
          final int _cursorIndexOfIsMirror = CursorUtil.getColumnIndexOrThrow(_cursor, "isMirror");
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfChatid = CursorUtil.getColumnIndexOrThrow(_cursor, "chatid");
          final int _cursorIndexOfBbsid = CursorUtil.getColumnIndexOrThrow(_cursor, "bbsid");
          final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
          final int _cursorIndexOfClazzName = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzName");
          final int _cursorIndexOfTeacherfactor = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherfactor");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfPersonid = CursorUtil.getColumnIndexOrThrow(_cursor, "personid");
          final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          // moveToFirst returns false for an empty result, which gives null instead of an entity.
          if(_cursor.moveToFirst()) {
            _result = new ClazzCache();
            // String columns turn SQL NULL back into a null field, mirroring the null binding in
            // the insertion adapter.
            _result.setCourseId(_cursor.isNull(_cursorIndexOfCourseId) ? null : _cursor.getString(_cursorIndexOfCourseId));
            _result.setClassId(_cursor.isNull(_cursorIndexOfClassId) ? null : _cursor.getString(_cursorIndexOfClassId));
            _result.setIsMirror(_cursor.getInt(_cursorIndexOfIsMirror));
            _result.setFid(_cursor.isNull(_cursorIndexOfFid) ? null : _cursor.getString(_cursorIndexOfFid));
            _result.setChatid(_cursor.isNull(_cursorIndexOfChatid) ? null : _cursor.getString(_cursorIndexOfChatid));
            _result.setBbsid(_cursor.isNull(_cursorIndexOfBbsid) ? null : _cursor.getString(_cursorIndexOfBbsid));
            _result.setCourseName(_cursor.isNull(_cursorIndexOfCourseName) ? null : _cursor.getString(_cursorIndexOfCourseName));
            _result.setClazzName(_cursor.isNull(_cursorIndexOfClazzName) ? null : _cursor.getString(_cursorIndexOfClazzName));
            _result.setTeacherfactor(_cursor.isNull(_cursorIndexOfTeacherfactor) ? null : _cursor.getString(_cursorIndexOfTeacherfactor));
            _result.setImgUrl(_cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl));
            _result.setRole(_cursor.getInt(_cursorIndexOfRole));
            _result.setPersonid(_cursor.isNull(_cursorIndexOfPersonid) ? null : _cursor.getString(_cursorIndexOfPersonid));
            _result.setPuid(_cursor.isNull(_cursorIndexOfPuid) ? null : _cursor.getString(_cursorIndexOfPuid));
            _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
          } else {
            _result = null;
          }
        } finally {
          // Closed in finally so that a failed column lookup still frees the cursor. The pooled
          // statement is kept open because the callable reruns it on every invalidation.
          _cursor.close();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return _result;
      }

      // The statement goes back to the pool only when this callable is finalized, because the same
      // bound query must stay usable for every rerun while the LiveData exists.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking counterpart of findLiveByPuidAndClassIdLive with the same SQL. It runs once on the
   * calling thread, returns the first matching row or null, and does not see later changes.
   */
  @Override
  public ClazzCache findByPuidAndClassId(final String puid, final String classId) {
    final String _sql = "SELECT * FROM ClazzCache WHERE puid = ? AND classId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    // Checked after binding and before the query touches the database; unlike the LiveData
    // finders, this read runs on the caller's thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
      final int _cursorIndexOfIsMirror = CursorUtil.getColumnIndexOrThrow(_cursor, "isMirror");
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfChatid = CursorUtil.getColumnIndexOrThrow(_cursor, "chatid");
      final int _cursorIndexOfBbsid = CursorUtil.getColumnIndexOrThrow(_cursor, "bbsid");
      final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
      final int _cursorIndexOfClazzName = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzName");
      final int _cursorIndexOfTeacherfactor = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherfactor");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfPersonid = CursorUtil.getColumnIndexOrThrow(_cursor, "personid");
      final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final ClazzCache _result;
      // With no matching row this returns null, and a null argument matches nothing, as in the
      // LiveData finder above.
      if(_cursor.moveToFirst()) {
        _result = new ClazzCache();
        _result.setCourseId(_cursor.isNull(_cursorIndexOfCourseId) ? null : _cursor.getString(_cursorIndexOfCourseId));
        _result.setClassId(_cursor.isNull(_cursorIndexOfClassId) ? null : _cursor.getString(_cursorIndexOfClassId));
        _result.setIsMirror(_cursor.getInt(_cursorIndexOfIsMirror));
        _result.setFid(_cursor.isNull(_cursorIndexOfFid) ? null : _cursor.getString(_cursorIndexOfFid));
        _result.setChatid(_cursor.isNull(_cursorIndexOfChatid) ? null : _cursor.getString(_cursorIndexOfChatid));
        _result.setBbsid(_cursor.isNull(_cursorIndexOfBbsid) ? null : _cursor.getString(_cursorIndexOfBbsid));
        _result.setCourseName(_cursor.isNull(_cursorIndexOfCourseName) ? null : _cursor.getString(_cursorIndexOfCourseName));
        _result.setClazzName(_cursor.isNull(_cursorIndexOfClazzName) ? null : _cursor.getString(_cursorIndexOfClazzName));
        _result.setTeacherfactor(_cursor.isNull(_cursorIndexOfTeacherfactor) ? null : _cursor.getString(_cursorIndexOfTeacherfactor));
        _result.setImgUrl(_cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl));
        _result.setRole(_cursor.getInt(_cursorIndexOfRole));
        _result.setPersonid(_cursor.isNull(_cursorIndexOfPersonid) ? null : _cursor.getString(_cursorIndexOfPersonid));
        _result.setPuid(_cursor.isNull(_cursorIndexOfPuid) ? null : _cursor.getString(_cursorIndexOfPuid));
        _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is needed only once, so it goes back to the pool as soon as the cursor is
      // closed.
      _statement.release();
    }
  }

  /**
   * Emits every row for the puid and courseId pair, in no guaranteed order; no match gives an
   * empty list, not null.
   */
  @Override
  public LiveData<List<ClazzCache>> findLiveListByPuidAndCourseId(final String puid,
      final String courseId) {
    final String _sql = "SELECT * FROM ClazzCache  WHERE puid = ? AND courseId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClazzCache"}, false, new Callable<List<ClazzCache>>() {
      public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
      @Override
      public List<ClazzCache> call() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        final List<ClazzCache> _result;
        try {
          final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
          final int _cursorIndexOfIsMirror = CursorUtil.getColumnIndexOrThrow(_cursor, "isMirror");
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfChatid = CursorUtil.getColumnIndexOrThrow(_cursor, "chatid");
          final int _cursorIndexOfBbsid = CursorUtil.getColumnIndexOrThrow(_cursor, "bbsid");
          final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
          final int _cursorIndexOfClazzName = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzName");
          final int _cursorIndexOfTeacherfactor = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherfactor");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfPersonid = CursorUtil.getColumnIndexOrThrow(_cursor, "personid");
          final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          // getCount presizes the list so that adding rows never makes it grow; with 0 rows the
          // loop body never runs.
          _result = new ArrayList<ClazzCache>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row exactly once and
          // stops after the last.
          while(_cursor.moveToNext()) {
            final ClazzCache _item;
            _item = new ClazzCache();
            _item.setCourseId(_cursor.isNull(_cursorIndexOfCourseId) ? null : _cursor.getString(_cursorIndexOfCourseId));
            _item.setClassId(_cursor.isNull(_cursorIndexOfClassId) ? null : _cursor.getString(_cursorIndexOfClassId));
            _item.setIsMirror(_cursor.getInt(_cursorIndexOfIsMirror));
            _item.setFid(_cursor.isNull(_cursorIndexOfFid) ? null : _cursor.getString(_cursorIndexOfFid));
            _item.setChatid(_cursor.isNull(_cursorIndexOfChatid) ? null : _cursor.getString(_cursorIndexOfChatid));
            _item.setBbsid(_cursor.isNull(_cursorIndexOfBbsid) ? null : _cursor.getString(_cursorIndexOfBbsid));
            _item.setCourseName(_cursor.isNull(_cursorIndexOfCourseName) ? null : _cursor.getString(_cursorIndexOfCourseName));
            _item.setClazzName(_cursor.isNull(_cursorIndexOfClazzName) ? null : _cursor.getString(_cursorIndexOfClazzName));
            _item.setTeacherfactor(_cursor.isNull(_cursorIndexOfTeacherfactor) ? null : _cursor.getString(_cursorIndexOfTeacherfactor));
            _item.setImgUrl(_cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl));
            _item.setRole(_cursor.getInt(_cursorIndexOfRole));
            _item.setPersonid(_cursor.isNull(_cursorIndexOfPersonid) ? null : _cursor.getString(_cursorIndexOfPersonid));
            _item.setPuid(_cursor.isNull(_cursorIndexOfPuid) ? null : _cursor.getString(_cursorIndexOfPuid));
            _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
            _result.add(_item);
          }
        } finally {
          _cursor.close();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return _result;
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same SQL and column mapping as findByPuidAndClassId, but observed: it emits the first match,
   * or null, and emits again after changes to ClazzCache.
   */
  @Override
  public LiveData<ClazzCache> findLiveByPuidAndClassIdLive(final String puid,
      final String classId) {
    final String _sql = "SELECT * FROM ClazzCache WHERE puid = ? AND classId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    if (classId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, classId);
    }
    // Invalidation covers the whole ClazzCache table, so an insert or delete that touches other
    // rows also reruns this query and emits again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClazzCache"}, false, new Callable<ClazzCache>() {
      public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
      @Override
      public ClazzCache call() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        final ClazzCache _result;
        try {
          final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
          final int _cursorIndexOfClassId = CursorUtil.getColumnIndexOrThrow(_cursor, "classId");
          final int _cursorIndexOfIsMirror = CursorUtil.getColumnIndexOrThrow(_cursor, "isMirror");
          final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
          final int _cursorIndexOfChatid = CursorUtil.getColumnIndexOrThrow(_cursor, "chatid");
          final int _cursorIndexOfBbsid = CursorUtil.getColumnIndexOrThrow(_cursor, "bbsid");
          final int _cursorIndexOfCourseName = CursorUtil.getColumnIndexOrThrow(_cursor, "courseName");
          final int _cursorIndexOfClazzName = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzName");
          final int _cursorIndexOfTeacherfactor = CursorUtil.getColumnIndexOrThrow(_cursor, "teacherfactor");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfPersonid = CursorUtil.getColumnIndexOrThrow(_cursor, "personid");
          final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          if(_cursor.moveToFirst()) {
            _result = new ClazzCache();
            _result.setCourseId(_cursor.isNull(_cursorIndexOfCourseId) ? null : _cursor.getString(_cursorIndexOfCourseId));
            _result.setClassId(_cursor.isNull(_cursorIndexOfClassId) ? null : _cursor.getString(_cursorIndexOfClassId));
            _result.setIsMirror(_cursor.getInt(_cursorIndexOfIsMirror));
            _result.setFid(_cursor.isNull(_cursorIndexOfFid) ? null : _cursor.getString(_cursorIndexOfFid));
            _result.setChatid(_cursor.isNull(_cursorIndexOfChatid) ? null : _cursor.getString(_cursorIndexOfChatid));
            _result.setBbsid(_cursor.isNull(_cursorIndexOfBbsid) ? null : _cursor.getString(_cursorIndexOfBbsid));
            _result.setCourseName(_cursor.isNull(_cursorIndexOfCourseName) ? null : _cursor.getString(_cursorIndexOfCourseName));
            _result.setClazzName(_cursor.isNull(_cursorIndexOfClazzName) ? null : _cursor.getString(_cursorIndexOfClazzName));
            _result.setTeacherfactor(_cursor.isNull(_cursorIndexOfTeacherfactor) ? null : _cursor.getString(_cursorIndexOfTeacherfactor));
            _result.setImgUrl(_cursor.isNull(_cursorIndexOfImgUrl) ? null : _cursor.getString(_cursorIndexOfImgUrl));
            _result.setRole(_cursor.getInt(_cursorIndexOfRole));
            _result.setPersonid(_cursor.isNull(_cursorIndexOfPersonid) ? null : _cursor.getString(_cursorIndexOfPersonid));
            _result.setPuid(_cursor.isNull(_cursorIndexOfPuid) ? null : _cursor.getString(_cursorIndexOfPuid));
            _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
          } else {
            _result = null;
          }
        } finally {
          _cursor.close();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return _result;
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Single-row form of insertAll with the same replace-on-conflict rule; if the bind or insert
   * throws, the transaction rolls back.
   */
  @Override
  public void insert(final ClazzCache cache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity with the same 1-to-14 mapping used by insertAll.
      __insertionAdapterOfClazzCache.insert(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns an empty list: every column maps to a String or a number bound directly, so no type
   * converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
