/*
 * Stores and reads font records in a SQLite table through Room, turning each BookFont into an
 * eleven-column row and back. The constructor builds four reusable SQL statements tied to one
 * RoomDatabase. Every write method wraps one of them in its own transaction and calls
 * setTransactionSuccessful only after the statement returns, so an exception lets endTransaction
 * roll the write back. The two read methods run a query, look up each column index by name once,
 * and copy rows into new BookFont objects, mapping SQL NULL to null for text columns.
 */
package app.font.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.reader.epub.BookFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements BookFontDao; the statement holders below are built once per instance and reused by
 * each call.
 */
public final class BookFontDaoImpl implements BookFontDao {
  public final RoomDatabase database;

  /**
   * Holds the INSERT OR REPLACE statement used by both insert and insertOrReplace, so both
   * overwrite a row whose id already exists instead of failing.
   */
  public final EntityInsertionAdapter<BookFont> insertFontAdapter;

  /**
   * Deletes by primary key only: every other field of the passed font is ignored when matching.
   */
  public final EntityDeletionOrUpdateAdapter<BookFont> deleteFontAdapter;

  /**
   * Rewrites every column of the row whose id matches the entity; the entity's own id fills both
   * the SET and the WHERE placeholders.
   */
  public final EntityDeletionOrUpdateAdapter<BookFont> updateFontAdapter;

  /**
   * Deletes by a bare id without needing a BookFont object; deleteById acquires it and releases it
   * on each call.
   */
  public final SharedSQLiteStatement deleteByIdStatement;

  public BookFontDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertFontAdapter = new EntityInsertionAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order here must match bind indexes 1 to 11 below; adding a column means
        // changing both together.
        return "INSERT OR REPLACE INTO `bookFont` (`id`,`name`,`downloadLink`,`fileSize`,`objectId`,`suffix`,`image_2x`,`image_3x`,`breakPoint`,`fontPath`,`downLoadState`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookFont entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getDownloadLink() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDownloadLink());
        }
        statement.bindLong(4, entity.getFileSize());
        if (entity.getObjectId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getObjectId());
        }
        if (entity.getSuffix() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSuffix());
        }
        if (entity.getImage_2x() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getImage_2x());
        }
        if (entity.getImage_3x() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getImage_3x());
        }
        statement.bindLong(9, entity.getBreakPoint());
        if (entity.getFontPath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getFontPath());
        }
        statement.bindLong(11, entity.getDownLoadState());
      }
    };
    this.deleteFontAdapter = new EntityDeletionOrUpdateAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bookFont` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookFont entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateFontAdapter = new EntityDeletionOrUpdateAdapter<BookFont>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure abort this statement and throw, which then rolls
        // back the enclosing transaction in update, updateList or updateAll.
        return "UPDATE OR ABORT `bookFont` SET `id` = ?,`name` = ?,`downloadLink` = ?,`fileSize` = ?,`objectId` = ?,`suffix` = ?,`image_2x` = ?,`image_3x` = ?,`breakPoint` = ?,`fontPath` = ?,`downLoadState` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookFont entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getDownloadLink() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDownloadLink());
        }
        statement.bindLong(4, entity.getFileSize());
        if (entity.getObjectId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getObjectId());
        }
        if (entity.getSuffix() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSuffix());
        }
        if (entity.getImage_2x() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getImage_2x());
        }
        if (entity.getImage_3x() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getImage_3x());
        }
        statement.bindLong(9, entity.getBreakPoint());
        if (entity.getFontPath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getFontPath());
        }
        statement.bindLong(11, entity.getDownLoadState());
        // Index 12 feeds the WHERE clause with the same id as index 1, so an update never moves a
        // row to a new key. For example, a font with id 7 rewrites the row with id 7, and that row
        // keeps id 7.
        statement.bindLong(12, entity.getId());
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so BookFont here addresses the same table as
        // the backquoted bookFont in the statements above.
        final String _query = "delete from BookFont where id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertOrReplace(final BookFont font) {
    // Guards against running this blocking call from inside a suspending Room transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted row; under OR REPLACE, an existing row with the
      // same id is removed first and the new row takes its place.
      long _result = insertFontAdapter.insertAndReturnId(font);
      // Marked successful only after the insert returns; if it throws, endTransaction in the
      // finally block rolls the change back.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int deleteById(final int id) {
    database.assertNotSuspendingTransaction();
    // The shared statement is compiled once and handed out here; it must be released after use,
    // which the finally block does even on failure.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      // Returns the number of rows removed, which is 0 when no row has this id.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      // Release comes after endTransaction, so the statement goes back to its holder whether the
      // delete succeeded or threw.
      deleteByIdStatement.release(_stmt);
    }
  }

  /**
   * Uses the same statement as insertOrReplace, so this too replaces an existing row with the same
   * id rather than failing.
   */
  @Override
  public long insert(final BookFont font) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long _result = insertFontAdapter.insertAndReturnId(font);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int delete(final BookFont font) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the rows affected, which is 0 if no row has this font's id.
      _total += deleteFontAdapter.handle(font);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int updateList(final List<BookFont> fonts) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the update once per font inside this single transaction and sums the
      // counts. For example, three fonts of which only two ids exist in the table give 2. An
      // exception on any one font rolls back all of them.
      _total += updateFontAdapter.handleMultiple(fonts);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int update(final BookFont font) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns 1 when a row with this font's id was rewritten and 0 when none matched.
      _total += updateFontAdapter.handle(font);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int updateAll(final BookFont... fonts) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Same as updateList but takes varargs; a call with no fonts updates nothing and returns 0.
      _total += updateFontAdapter.handleMultiple(fonts);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<BookFont> getAll() {
    final String _sql = "select * from BookFont";
    // Takes a pooled query with zero bound arguments; release in the finally block hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // Column positions are looked up by name once, so the column order of select * does not
    // matter. A missing column throws before any row is read.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDownloadLink = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfImage2x = CursorUtil.getColumnIndexOrThrow(_cursor, "image_2x");
      final int _cursorIndexOfImage3x = CursorUtil.getColumnIndexOrThrow(_cursor, "image_3x");
      final int _cursorIndexOfBreakPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "breakPoint");
      final int _cursorIndexOfFontPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fontPath");
      final int _cursorIndexOfDownLoadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downLoadState");
      // Pre-sizes the list to the row count; an empty table yields an empty list, not null.
      final List<BookFont> _result = new ArrayList<BookFont>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BookFont _item;
        _item = new BookFont();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        // isNull is checked before getString so that SQL NULL becomes a Java null; the integer
        // columns are read with getInt and have no such check.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpDownloadLink;
        if (_cursor.isNull(_cursorIndexOfDownloadLink)) {
          _tmpDownloadLink = null;
        } else {
          _tmpDownloadLink = _cursor.getString(_cursorIndexOfDownloadLink);
        }
        _item.setDownloadLink(_tmpDownloadLink);
        final int _tmpFileSize;
        _tmpFileSize = _cursor.getInt(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpObjectId;
        if (_cursor.isNull(_cursorIndexOfObjectId)) {
          _tmpObjectId = null;
        } else {
          _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
        }
        _item.setObjectId(_tmpObjectId);
        final String _tmpSuffix;
        if (_cursor.isNull(_cursorIndexOfSuffix)) {
          _tmpSuffix = null;
        } else {
          _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        }
        _item.setSuffix(_tmpSuffix);
        final String _tmpImage_2x;
        if (_cursor.isNull(_cursorIndexOfImage2x)) {
          _tmpImage_2x = null;
        } else {
          _tmpImage_2x = _cursor.getString(_cursorIndexOfImage2x);
        }
        _item.setImage_2x(_tmpImage_2x);
        final String _tmpImage_3x;
        if (_cursor.isNull(_cursorIndexOfImage3x)) {
          _tmpImage_3x = null;
        } else {
          _tmpImage_3x = _cursor.getString(_cursorIndexOfImage3x);
        }
        _item.setImage_3x(_tmpImage_3x);
        final int _tmpBreakPoint;
        _tmpBreakPoint = _cursor.getInt(_cursorIndexOfBreakPoint);
        _item.setBreakPoint(_tmpBreakPoint);
        final String _tmpFontPath;
        if (_cursor.isNull(_cursorIndexOfFontPath)) {
          _tmpFontPath = null;
        } else {
          _tmpFontPath = _cursor.getString(_cursorIndexOfFontPath);
        }
        _item.setFontPath(_tmpFontPath);
        final int _tmpDownLoadState;
        _tmpDownLoadState = _cursor.getInt(_cursorIndexOfDownLoadState);
        _item.setDownLoadState(_tmpDownLoadState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BookFont findByObjectId(final String objectId) {
    // There is no ORDER BY, so if several rows share the objectId, which one comes back is not
    // fixed.
    final String _sql = "select * from BookFont where objectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null objectId binds SQL NULL, and objectId = NULL is never true in SQL, so a null argument
    // always makes this method return null.
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDownloadLink = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfImage2x = CursorUtil.getColumnIndexOrThrow(_cursor, "image_2x");
      final int _cursorIndexOfImage3x = CursorUtil.getColumnIndexOrThrow(_cursor, "image_3x");
      final int _cursorIndexOfBreakPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "breakPoint");
      final int _cursorIndexOfFontPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fontPath");
      final int _cursorIndexOfDownLoadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downLoadState");
      final BookFont _result;
      // Only the first row is mapped; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        _result = new BookFont();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpDownloadLink;
        if (_cursor.isNull(_cursorIndexOfDownloadLink)) {
          _tmpDownloadLink = null;
        } else {
          _tmpDownloadLink = _cursor.getString(_cursorIndexOfDownloadLink);
        }
        _result.setDownloadLink(_tmpDownloadLink);
        final int _tmpFileSize;
        _tmpFileSize = _cursor.getInt(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpObjectId;
        if (_cursor.isNull(_cursorIndexOfObjectId)) {
          _tmpObjectId = null;
        } else {
          _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
        }
        _result.setObjectId(_tmpObjectId);
        final String _tmpSuffix;
        if (_cursor.isNull(_cursorIndexOfSuffix)) {
          _tmpSuffix = null;
        } else {
          _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        }
        _result.setSuffix(_tmpSuffix);
        final String _tmpImage_2x;
        if (_cursor.isNull(_cursorIndexOfImage2x)) {
          _tmpImage_2x = null;
        } else {
          _tmpImage_2x = _cursor.getString(_cursorIndexOfImage2x);
        }
        _result.setImage_2x(_tmpImage_2x);
        final String _tmpImage_3x;
        if (_cursor.isNull(_cursorIndexOfImage3x)) {
          _tmpImage_3x = null;
        } else {
          _tmpImage_3x = _cursor.getString(_cursorIndexOfImage3x);
        }
        _result.setImage_3x(_tmpImage_3x);
        final int _tmpBreakPoint;
        _tmpBreakPoint = _cursor.getInt(_cursorIndexOfBreakPoint);
        _result.setBreakPoint(_tmpBreakPoint);
        final String _tmpFontPath;
        if (_cursor.isNull(_cursorIndexOfFontPath)) {
          _tmpFontPath = null;
        } else {
          _tmpFontPath = _cursor.getString(_cursorIndexOfFontPath);
        }
        _result.setFontPath(_tmpFontPath);
        final int _tmpDownLoadState;
        _tmpDownLoadState = _cursor.getInt(_cursorIndexOfDownLoadState);
        _result.setDownLoadState(_tmpDownLoadState);
      } else {
        // No matching row gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no type converters; every mapped field is a plain text or integer column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
