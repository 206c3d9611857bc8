/*
 * Implements PraiseDao over one RoomDatabase, building a reusable insertion adapter and a shared
 * delete statement once in the constructor. Each write runs in a transaction that is marked
 * successful only after the statement returns, so an exception ends it without committing. Reads
 * bind the user id, query through DBUtil and map each cursor row into a new PraiseItem. Statements
 * and cursors are always released in finally blocks.
 */
package app.praise.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PraiseDaoImpl implements PraiseDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<PraiseItem> __insertionAdapterOfPraiseItem;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByPuidAndRecommendId;

  public PraiseDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPraiseItem = new EntityInsertionAdapter<PraiseItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL instead of an id of 0; any other id is stored as given, and OR
        // REPLACE overwrites a row it conflicts with.
        return "INSERT OR REPLACE INTO `praiseTable` (`id`,`recommendId`,`puid`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PraiseItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRecommendId());
        // A null puid is bound as SQL NULL instead of being passed to bindString.
        if (value.getPuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPuid());
        }
      }
    };
    this.__preparedStmtOfDeleteByPuidAndRecommendId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM praiseTable WHERE puid = ? AND recommendId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PraiseItem item) {
    // Checked before the transaction opens; it throws if the database is inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPraiseItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByPuidAndRecommendId(final String puid, final int recommendId) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; the finally block must release it so later calls can
    // reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPuidAndRecommendId.acquire();
    int _argIndex = 1;
    // A null puid makes the WHERE test puid = NULL, which matches no row in SQL, so nothing is
    // deleted and 0 is returned.
    if (puid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, puid);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, recommendId);
    __db.beginTransaction();
    try {
      // The count of removed rows; setTransactionSuccessful is reached only if this did not throw.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPuidAndRecommendId.release(_stmt);
    }
  }

  @Override
  public List<PraiseItem> getByPuid(final String puid) {
    final String _sql = "SELECT * FROM praiseTable WHERE puid = ?";
    // Pooled query with one bind slot, released in finally after the cursor closes.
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
      // Columns are looked up by name once, before the loop; a missing column throws rather than
      // reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecommendId = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendId");
      final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
      // Sized to the row count; a puid with no rows yields an empty list, never null.
      final List<PraiseItem> _result = new ArrayList<PraiseItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PraiseItem _item;
        _item = new PraiseItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpRecommendId;
        _tmpRecommendId = _cursor.getLong(_cursorIndexOfRecommendId);
        _item.setRecommendId(_tmpRecommendId);
        final String _tmpPuid;
        // A NULL puid column maps to a Java null.
        if (_cursor.isNull(_cursorIndexOfPuid)) {
          _tmpPuid = null;
        } else {
          _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
        }
        _item.setPuid(_tmpPuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, so the list is empty.
    return Collections.emptyList();
  }
}
