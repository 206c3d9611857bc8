/*
 * Stores and reads one unit's send-type row (its fid plus a JSON text) through Room. insert writes
 * inside a transaction using an insertion adapter built once in the constructor; queryByFid
 * borrows a pooled query, binds the fid and maps at most the first row back into a
 * LimiteSendTypeData.
 */
package app.chat.limit;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.chat.bean.LimiteSendTypeData;

import java.util.Collections;
import java.util.List;

/** Runs LimiteSendTypeDao's statements on the LimiteSendTypeData table of its Room database. */
public final class LimiteSendTypeDaoImpl implements LimiteSendTypeDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<LimiteSendTypeData> __insertionAdapterOfLimiteSendTypeData;

  public LimiteSendTypeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO; its INSERT OR REPLACE statement means a row whose fid already exists
    // replaces the old one instead of failing.
    this.__insertionAdapterOfLimiteSendTypeData = new EntityInsertionAdapter<LimiteSendTypeData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LimiteSendTypeData` (`fid`,`json`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LimiteSendTypeData value) {
        // A null field is bound as SQL NULL because bindString does not accept null.
        if (value.getFid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFid());
        }
        if (value.getJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJson());
        }
      }
    };
  }

  @Override
  public void insert(final LimiteSendTypeData data) {
    // Fails fast when the calling thread is inside a suspending transaction, where this blocking
    // call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLimiteSendTypeData.insert(data);
      // Without this mark endTransaction rolls the insert back; when insert throws, the mark is
      // skipped and the row is not kept.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LimiteSendTypeData queryByFid(final String fid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LimiteSendTypeData WHERE fid = ?", 1);
    // SQL's fid = NULL is never true, so a null fid always ends with the null result below.
    if (fid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, fid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // No row for this fid gives null, not an empty object.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final int _cursorIndexOfFid = CursorUtil.getColumnIndexOrThrow(_cursor, "fid");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final LimiteSendTypeData _result = new LimiteSendTypeData();
      _result.setFid(_cursor.isNull(_cursorIndexOfFid) ? null : _cursor.getString(_cursorIndexOfFid));
      _result.setJson(_cursor.isNull(_cursorIndexOfJson) ? null : _cursor.getString(_cursorIndexOfJson));
      return _result;
    } finally {
      // The cursor is closed and the statement returned to Room's pool even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Both columns are plain text, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
