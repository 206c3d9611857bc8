/*
 * Reads and writes reminder rows of punch_remind through Room. One insert adapter, one update
 * adapter and one shared delete statement are built once over the given database and reused by
 * every call. Each write runs in its own transaction, marked successful only after the statement
 * returns, so a throw rolls it back. Reads bind their arguments to a pooled query, map each cursor
 * row through readRemind, and close the cursor and release the query in finally. bindRemind fills
 * placeholders 1 to 13 in the order of COLUMNS, and both the insert and the update rely on that
 * order.
 */
package app.remind2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.office.bean.RemindInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of RemindInfoDao over the punch_remind table (columns as
 * WiFiDataBase_Impl creates them).
 */
public final class RemindDaoImpl implements RemindInfoDao {
  /**
   * The column order here must match the placeholder numbers in bindRemind and the SET list of the
   * update.
   */
  private static final String COLUMNS = "`remindId`,`puid`,`looperType`,`remindTime`,`happenTime`,`operation`,"
      + "`remindType`,`title`,`content`,`read`,`priority`,`repeat`,`open`";

  public final RoomDatabase __db;
  public final EntityInsertionAdapter<RemindInfo> __insertionAdapterOfRemindInfo;
  public final EntityDeletionOrUpdateAdapter<RemindInfo> __updateAdapterOfRemindInfo;
  public final SharedSQLiteStatement __preparedStmtOfDeleteRemind;

  public RemindDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemindInfo = new EntityInsertionAdapter<RemindInfo>(__db) {
      @Override
      public String createQuery() {
        // remindId 0 becomes NULL so SQLite gives the row a new key.
        return "INSERT OR REPLACE INTO `punch_remind` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindInfo value) {
        bindRemind(stmt, value);
      }
    };
    this.__updateAdapterOfRemindInfo = new EntityDeletionOrUpdateAdapter<RemindInfo>(__db) {
      @Override
      public String createQuery() {
        // The fourteenth placeholder is the remindId of the WHERE clause; OR ABORT makes a
        // constraint conflict throw, which ends the surrounding transaction without committing.
        return "UPDATE OR ABORT `punch_remind` SET `remindId` = ?,`puid` = ?,`looperType` = ?,`remindTime` = ?,"
            + "`happenTime` = ?,`operation` = ?,`remindType` = ?,`title` = ?,`content` = ?,`read` = ?,"
            + "`priority` = ?,`repeat` = ?,`open` = ? WHERE `remindId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemindInfo value) {
        bindRemind(stmt, value);
        // Binds the WHERE key; the SET list writes the same remindId back, so the key of the row
        // never changes.
        stmt.bindLong(14, value.getRemindId());
      }
    };
    this.__preparedStmtOfDeleteRemind = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from punch_remind where remindId = ? and puid = ?";
      }
    };
  }

  /**
   * A null string is bound as SQL NULL through bindNull instead of being passed to bindString.
   */
  static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  static void bindRemind(SupportSQLiteStatement stmt, RemindInfo value) {
    stmt.bindLong(1, value.getRemindId());
    bindString(stmt, 2, value.getPuid());
    stmt.bindLong(3, value.getLooperType());
    stmt.bindLong(4, value.getRemindTime());
    stmt.bindLong(5, value.getHappenTime());
    stmt.bindLong(6, value.getOperation());
    stmt.bindLong(7, value.getRemindType());
    bindString(stmt, 8, value.getTitle());
    bindString(stmt, 9, value.getContent());
    stmt.bindLong(10, value.getRead());
    stmt.bindLong(11, value.getPriority());
    bindString(stmt, 12, value.getRepeat());
    stmt.bindLong(13, value.getOpen());
  }

  /**
   * Every column is looked up by name, so a cursor without one of them throws
   * IllegalArgumentException; the text columns puid, title, content and repeat keep null for SQL
   * NULL.
   */
  static RemindInfo readRemind(Cursor c) {
    RemindInfo item = new RemindInfo();
    item.setRemindId(c.getLong(c.getColumnIndexOrThrow("remindId")));
    int puid = c.getColumnIndexOrThrow("puid");
    item.setPuid(c.isNull(puid) ? null : c.getString(puid));
    item.setLooperType(c.getInt(c.getColumnIndexOrThrow("looperType")));
    item.setRemindTime(c.getLong(c.getColumnIndexOrThrow("remindTime")));
    item.setHappenTime(c.getLong(c.getColumnIndexOrThrow("happenTime")));
    item.setOperation(c.getInt(c.getColumnIndexOrThrow("operation")));
    item.setRemindType(c.getInt(c.getColumnIndexOrThrow("remindType")));
    int title = c.getColumnIndexOrThrow("title");
    item.setTitle(c.isNull(title) ? null : c.getString(title));
    int content = c.getColumnIndexOrThrow("content");
    item.setContent(c.isNull(content) ? null : c.getString(content));
    item.setRead(c.getInt(c.getColumnIndexOrThrow("read")));
    item.setPriority(c.getInt(c.getColumnIndexOrThrow("priority")));
    int repeat = c.getColumnIndexOrThrow("repeat");
    item.setRepeat(c.isNull(repeat) ? null : c.getString(repeat));
    item.setOpen(c.getInt(c.getColumnIndexOrThrow("open")));
    return item;
  }

  @Override
  public long insertRemind(final RemindInfo remind) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row; with a remindId of 0 this is the key SQLite
      // generated.
      long _result = __insertionAdapterOfRemindInfo.insertAndReturnId(remind);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateRemind(final RemindInfo remind) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows the update changed, 0 when no row has this remindId.
      int _total = __updateAdapterOfRemindInfo.handle(remind);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RemindInfo> findByPuid(final String puid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from punch_remind where puid = ?", 1);
    // A null puid binds NULL, and puid = NULL is never true in SQL, so the result is then an empty
    // list.
    bindString(_statement, 1, puid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list up front, so it does not grow while the rows are read.
      final List<RemindInfo> _result = new ArrayList<RemindInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readRemind(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RemindInfo findRemind(final long id, final String puid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "select * from punch_remind where remindId = ? and puid = ?", 2);
    _statement.bindLong(1, id);
    bindString(_statement, 2, puid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first matching row is read; null when nothing matches both remindId and puid.
      return _cursor.moveToFirst() ? readRemind(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteRemind(final long id, final String puid) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it goes
    // back to Room even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRemind.acquire();
    _stmt.bindLong(1, id);
    bindString(_stmt, 2, puid);
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, 0 when remindId and puid match nothing.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRemind.release(_stmt);
    }
  }

  // This DAO needs no type converters.
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
