/*
 * Implements the QRcodeToChatLimiteDao queries over a Room table of sends, each row holding a
 * sender uid, a recipient toUid and a sendTime. Rows are added one at a time through an
 * insert-or-replace adapter, trimmed by deleteOldMessages, and read back through windows measured
 * back from a caller-supplied current time: in hours for findRecentMessages, and as a raw
 * millisecond span for findMessagesSince and findToUidsSince. Each read binds its arguments in SQL
 * order, runs the query, and closes the cursor and releases the statement in finally, so an
 * exception leaks neither. The delete and every query filter on uid = ?, so a null uid binds NULL
 * and, by SQL comparison rules, matches no row.
 */
package app.chat.limit;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QrChatLimitDaoImpl implements QRcodeToChatLimiteDao {
  /**
   * Database that every statement runs against; also opens the transactions around the two writes.
   */
  public final RoomDatabase __db;

  /**
   * Created once in the constructor and reused for each insert; it holds the INSERT OR REPLACE
   * text and the column binding.
   */
  public final EntityInsertionAdapter<QRcodeToChatLimiteEntity> __insertionAdapterOfQRcodeToChatLimiteEntity;

  /**
   * One compiled DELETE shared across calls; each use must acquire it, bind, execute and release
   * it, as deleteOldMessages does.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteOldMessages;

  public QrChatLimitDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQRcodeToChatLimiteEntity = new EntityInsertionAdapter<QRcodeToChatLimiteEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL rather than 0; OR REPLACE makes a row that
        // conflicts with an existing key replace it instead of failing.
        return "INSERT OR REPLACE INTO `QRcodeToChatLimiteEntity` (`id`,`uid`,`toUid`,`sendTime`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QRcodeToChatLimiteEntity value) {
        // id and sendTime are primitives and are bound directly; the two strings get an explicit
        // bindNull because bindString is never handed null.
        stmt.bindLong(1, value.getId());
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        if (value.getToUid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToUid());
        }
        stmt.bindLong(4, value.getSendTime());
      }
    };
    this.__preparedStmtOfDeleteOldMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QRcodeToChatLimiteEntity WHERE uid = ? and (? - ?) > sendTime";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QRcodeToChatLimiteEntity entities) {
    // The single insert runs inside a transaction: if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfQRcodeToChatLimiteEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteOldMessages(final long sendTime, final String uid, final long dividePersonTime) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction opens; the statement returns to the shared pool
    // in finally even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldMessages.acquire();
    if (uid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uid);
    }
    // SQL computes the cutoff as sendTime minus dividePersonTime: with 10,000,000 and 3,600,000,
    // rows of this uid sent before 6,400,000 are deleted and a row at exactly 6,400,000 stays.
    _stmt.bindLong(2, sendTime);
    _stmt.bindLong(3, dividePersonTime);
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, 0 when none were older than the cutoff.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldMessages.release(_stmt);
    }
  }

  @Override
  public List<QRcodeToChatLimiteEntity> findRecentMessages(final String uid, final int hour,
                                                           final long currentTime) {
    // hour is turned into milliseconds inside the query: for hour 24 and currentTime T the window
    // is sendTime > T - 86,400,000, strictly later than the bound, oldest first.
    final String _sql = "SELECT * FROM QRcodeToChatLimiteEntity WHERE uid = ? and (sendTime > (? - ? * 60*60*1000)) order by sendTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, currentTime);
    _argIndex = 3;
    // The int hour is bound as a long, and SQLite multiplies it by 3,600,000 in 64-bit integer
    // arithmetic.
    _statement.bindLong(_argIndex, hour);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToUid = CursorUtil.getColumnIndexOrThrow(_cursor, "toUid");
      final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
      // Sized by the row count, so the list does not have to grow while it is filled.
      final List<QRcodeToChatLimiteEntity> _result = new ArrayList<QRcodeToChatLimiteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QRcodeToChatLimiteEntity _item;
        _item = new QRcodeToChatLimiteEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUid;
        // Text columns are checked for NULL first so a missing uid or toUid stays null on the
        // entity; id and sendTime are read straight as longs.
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpToUid;
        if (_cursor.isNull(_cursorIndexOfToUid)) {
          _tmpToUid = null;
        } else {
          _tmpToUid = _cursor.getString(_cursorIndexOfToUid);
        }
        _item.setToUid(_tmpToUid);
        final long _tmpSendTime;
        _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
        _item.setSendTime(_tmpSendTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on both success and exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<QRcodeToChatLimiteEntity> findMessagesSince(final String uid, final long currentTime,
                                                          final long divideMsgTime) {
    // Same shape as findRecentMessages, but the span is given directly and the bound is inclusive:
    // with currentTime 5,000 and divideMsgTime 1,000, a row at sendTime 4,000 is returned.
    final String _sql = "SELECT * FROM QRcodeToChatLimiteEntity WHERE uid = ? and (sendTime >= (? - ?)) order by sendTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, currentTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, divideMsgTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToUid = CursorUtil.getColumnIndexOrThrow(_cursor, "toUid");
      final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
      final List<QRcodeToChatLimiteEntity> _result = new ArrayList<QRcodeToChatLimiteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QRcodeToChatLimiteEntity _item;
        _item = new QRcodeToChatLimiteEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpToUid;
        if (_cursor.isNull(_cursorIndexOfToUid)) {
          _tmpToUid = null;
        } else {
          _tmpToUid = _cursor.getString(_cursorIndexOfToUid);
        }
        _item.setToUid(_tmpToUid);
        final long _tmpSendTime;
        _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
        _item.setSendTime(_tmpSendTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> findToUids(final String uid) {
    // DISTINCT collapses repeated recipients; a stored NULL toUid appears once, as a null entry in
    // the list.
    final String _sql = "SELECT DISTINCT toUid FROM QRcodeToChatLimiteEntity WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countToUids(final String uid) {
    // COUNT(DISTINCT) skips NULLs, so this is one less than findToUids(uid).size() when a NULL
    // toUid is stored.
    final String _sql = "SELECT COUNT(DISTINCT toUid) FROM QRcodeToChatLimiteEntity WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query yields one row; the 0 branch only covers an empty cursor.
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
  public List<QRcodeToChatLimiteEntity> findAllByUid(final String uid) {
    // No time filter: every row of the sender, oldest first.
    final String _sql = "SELECT * FROM QRcodeToChatLimiteEntity WHERE uid = ? order by sendTime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfToUid = CursorUtil.getColumnIndexOrThrow(_cursor, "toUid");
      final int _cursorIndexOfSendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
      final List<QRcodeToChatLimiteEntity> _result = new ArrayList<QRcodeToChatLimiteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QRcodeToChatLimiteEntity _item;
        _item = new QRcodeToChatLimiteEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        _item.setUid(_tmpUid);
        final String _tmpToUid;
        if (_cursor.isNull(_cursorIndexOfToUid)) {
          _tmpToUid = null;
        } else {
          _tmpToUid = _cursor.getString(_cursorIndexOfToUid);
        }
        _item.setToUid(_tmpToUid);
        final long _tmpSendTime;
        _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
        _item.setSendTime(_tmpSendTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> findToUidsSince(final long currentTime, final String uid, final long divideTime) {
    // No DISTINCT, so a recipient appears once per matching row, and no ORDER BY, so rows come in
    // whatever order SQLite returns; the bound is inclusive, sendTime >= currentTime - divideTime.
    final String _sql = "SELECT toUid FROM QRcodeToChatLimiteEntity WHERE uid = ? and (? - ?) <= sendTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Parameters are declared as (currentTime, uid, divideTime) but are bound in SQL order, uid
    // first.
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, currentTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, divideTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps to a long or a String without a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
