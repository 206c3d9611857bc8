/*
 * Implements blacklist persistence on one Room database handle that every method shares. Writes
 * run synchronously inside a transaction: the insert goes through a reusable insertion adapter,
 * and the delete goes through a pooled shared statement. Reads return LiveData. The invalidation
 * tracker reruns their query whenever the BlacklistEntity table changes and maps the cursor into
 * fresh entities each time. Each write first checks that no suspending transaction is open.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlacklistDaoImpl implements BlacklistDao {
  // Database that runs every statement; it also supplies the transactions and the invalidation
  // tracker.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<BlacklistEntity> __insertionAdapterOfBlacklistEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BlacklistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds id, then blackData. nullif turns an id of 0 into NULL, so id 0 is written as NULL
    // while id 7 is written as 7.
    this.__insertionAdapterOfBlacklistEntity = new EntityInsertionAdapter<BlacklistEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BlacklistEntity` (`id`,`blackData`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlacklistEntity value) {
        stmt.bindLong(1, value.getId());
        // A null blackData is bound as SQL NULL instead of being passed to bindString.
        if (value.getBlackData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBlackData());
        }
      }
    };
    // Compiled once and shared, so callers must acquire it and later release it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BlacklistEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<BlacklistEntity> list) {
    // Fails fast if a suspending transaction holds the database, because this call blocks.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. If any row throws, endTransaction rolls back the rows
    // already inserted. An empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlacklistEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only after it ends, so the pooled statement is
    // not handed out while it is still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Count of deleted rows, which is 0 when the table was already empty.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BlacklistEntity>> getAll() {
    final String _sql = "SELECT * FROM BlacklistEntity";
    // Pooled query with no arguments. It stays bound to this LiveData's callable until finalize
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the BlacklistEntity table and reruns call on each change. false means the query runs
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"BlacklistEntity"}, false, new Callable<List<BlacklistEntity>>() {
      public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

      @Override
      public List<BlacklistEntity> call() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBlackData = CursorUtil.getColumnIndexOrThrow(_cursor, "blackData");
          // Presized from the row count. An empty table yields an empty list, not null.
          final List<BlacklistEntity> _result = new ArrayList<BlacklistEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BlacklistEntity _item;
            _item = new BlacklistEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpBlackData;
            if (_cursor.isNull(_cursorIndexOfBlackData)) {
              _tmpBlackData = null;
            } else {
              _tmpBlackData = _cursor.getString(_cursorIndexOfBlackData);
            }
            _item.setBlackData(_tmpBlackData);
            _result.add(_item);
          }
          NBSRunnableInstrumentation.sufRunMethod(this);
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<BlacklistEntity> getByBlackData(final String blackData) {
    final String _sql = "SELECT * FROM BlacklistEntity WHERE blackData = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL. Since blackData = NULL is never true in SQL, the LiveData
    // then emits null.
    if (blackData == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, blackData);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"BlacklistEntity"}, false, new Callable<BlacklistEntity>() {
      public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

      @Override
      public BlacklistEntity call() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBlackData = CursorUtil.getColumnIndexOrThrow(_cursor, "blackData");
          final BlacklistEntity _result;
          // Only the first matching row is mapped. With no match, the emitted value is null.
          if(_cursor.moveToFirst()) {
            _result = new BlacklistEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpBlackData;
            if (_cursor.isNull(_cursorIndexOfBlackData)) {
              _tmpBlackData = null;
            } else {
              _tmpBlackData = _cursor.getString(_cursorIndexOfBlackData);
            }
            _result.setBlackData(_tmpBlackData);
          } else {
            _result = null;
          }
          NBSRunnableInstrumentation.sufRunMethod(this);
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are needed, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
