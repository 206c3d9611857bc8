/*
 * Stores and reads bookmarks (BookMarks rows) in the bookMark table through Room. The constructor
 * builds the insert, delete and update adapters and one shared delete statement, once per DAO.
 * Each write wraps its adapter or statement in a transaction that rolls back when it throws. Every
 * read goes through queryMarks, which maps each row to a new BookMarks and releases the query.
 * bindText and bindMark keep the placeholder order that the SQL strings expect.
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

import com.elnoren.reader.epub.mark.BookMarks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Runs BookMarkDao's statements on the bookMark table of the EPUB database. */
public final class BookMarkDaoImpl implements BookMarkDao {
  /**
   * The Room database every statement and transaction here runs on; each other field is built on
   * it in the constructor.
   */
  public final RoomDatabase __db;

  /**
   * Compiled once and reused; binds a mark into the ten placeholders of its INSERT OR REPLACE.
   */
  public final EntityInsertionAdapter<BookMarks> __insertionAdapterOfBookMarks;

  public final EntityDeletionOrUpdateAdapter<BookMarks> __deletionAdapterOfBookMarks;

  public final EntityDeletionOrUpdateAdapter<BookMarks> __updateAdapterOfBookMarks;

  /**
   * One statement shared by every call of deleteMarkByUuid; each call must acquire it and release
   * it when done.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteMarkByUuid;

  public BookMarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookMarks = new EntityInsertionAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row that conflicts on a unique or key constraint is replaced instead of
        // the insert failing.
        return "INSERT OR REPLACE INTO `bookMark` (`uuid`,`bookId`,`userId`,`content`,`fileId`,`contentId`,`offset`,`createTime`,`version`,`operation`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindMark(stmt, value);
      }
    };
    this.__deletionAdapterOfBookMarks = new EntityDeletionOrUpdateAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bookMark` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        // Only the uuid is bound, so every other field of the mark is ignored when deleting.
        bindText(stmt, 1, value.getUuid());
      }
    };
    this.__updateAdapterOfBookMarks = new EntityDeletionOrUpdateAdapter<BookMarks>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint violation aborts the statement, and the exception leaves the
        // caller's transaction unsaved.
        return "UPDATE OR ABORT `bookMark` SET `uuid` = ?,`bookId` = ?,`userId` = ?,`content` = ?,`fileId` = ?,`contentId` = ?,`offset` = ?,`createTime` = ?,`version` = ?,`operation` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookMarks value) {
        bindMark(stmt, value);
        // The eleventh placeholder is the WHERE uuid; bindMark writes the same uuid into the uuid
        // column, so the row keeps its key, and a mark whose uuid has no row updates nothing.
        bindText(stmt, 11, value.getUuid());
      }
    };
    this.__preparedStmtOfDeleteMarkByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both the book and the uuid must match; the same uuid under another bookId is left alone.
        return "delete from bookMark where bookId = ? and uuid = ?";
      }
    };
  }

  /**
   * Placeholders are 1-based; null goes through bindNull so the column gets SQL NULL.
   */
  public static void bindText(androidx.sqlite.db.SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /** Binds the ten columns in the order of the insert and update statements. */
  public static void bindMark(SupportSQLiteStatement stmt, BookMarks value) {
    // Indexes 1 to 10 follow the column list shared by the INSERT and UPDATE strings; changing the
    // order here or there breaks the other.
    bindText(stmt, 1, value.getUuid());
    bindText(stmt, 2, value.getBookId());
    bindText(stmt, 3, value.getUserId());
    bindText(stmt, 4, value.getContent());
    stmt.bindLong(5, value.getFileId());
    stmt.bindLong(6, value.getContentId());
    stmt.bindLong(7, value.getOffset());
    stmt.bindLong(8, value.getCreateTime());
    stmt.bindLong(9, value.getVersion());
    stmt.bindLong(10, value.getOperation());
  }

  @Override
  public long insertMark(final BookMarks bookMarks) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row id SQLite gives the inserted row.
      long _result = __insertionAdapterOfBookMarks.insertAndReturnId(bookMarks);
      // Marks success so endTransaction commits; if the insert throws, this is skipped and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertMarkOrReplace(final BookMarks bookMarks) {
    // The same as insertMark, whose statement already replaces a conflicting row.
    return insertMark(bookMarks);
  }

  @Override
  public int deleteMark(final BookMarks bookMarks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows deleted; 0 when no row has the mark's uuid.
      int _total = __deletionAdapterOfBookMarks.handle(bookMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateMark(final BookMarks bookMarks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows changed; 0 when the mark's uuid has no row.
      int _total = __updateAdapterOfBookMarks.handle(bookMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateMarkList(final List<BookMarks> bookMarkList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All marks go in one transaction and their row counts add up: three marks of which one has
      // no row give 2, and a failure on any mark rolls back every one.
      int _total = __updateAdapterOfBookMarks.handleMultiple(bookMarkList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateMarkArray(final BookMarks... bookMarksArr) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As updateMarkList for an array; an empty array changes nothing and returns 0.
      int _total = __updateAdapterOfBookMarks.handleMultiple(bookMarksArr);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BookMarks> getMarksByBook(final String bookId) {
    // Only marks saved with an empty user id; userId = '' never matches a NULL userId. Marks sort
    // by file, and newest first within each file.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from bookMark where bookId = ? and userId = '' order by fileId asc,createTime desc", 1);
    bindText(_statement, 1, bookId);
    return queryMarks(_statement);
  }

  @Override
  public List<BookMarks> getMarksByUser(final String bookId, final String puid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from bookMark where bookId = ? and userId = ? order by fileId asc , createTime desc", 2);
    bindText(_statement, 1, bookId);
    // A null puid binds NULL, and userId = NULL matches no row, so the list comes back empty.
    bindText(_statement, 2, puid);
    return queryMarks(_statement);
  }

  @Override
  public List<BookMarks> getMarksByUserExcludingOperation(final String bookId, final String puid, final int operation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from bookMark where bookId = ? and userId = ? and operation != ? order by fileId asc , createTime desc", 3);
    bindText(_statement, 1, bookId);
    bindText(_statement, 2, puid);
    // Marks whose operation equals this value are left out.
    _statement.bindLong(3, operation);
    return queryMarks(_statement);
  }

  @Override
  public BookMarks getMarkByUuid(final String uuid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from bookMark where uuid = ?", 1);
    bindText(_statement, 1, uuid);
    List<BookMarks> marks = queryMarks(_statement);
    // The first matching row, or null when no row has this uuid.
    return marks.isEmpty() ? null : marks.get(0);
  }

  @Override
  public BookMarks getMarkByUuidAndBook(final String uuid, final String bookId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from bookMark where uuid = ? and bookId = ?", 2);
    bindText(_statement, 1, uuid);
    bindText(_statement, 2, bookId);
    List<BookMarks> marks = queryMarks(_statement);
    // null unless a row has both this uuid and this bookId.
    return marks.isEmpty() ? null : marks.get(0);
  }

  @Override
  public int deleteMarkByUuid(final String bookId, final String uuid) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction; the finally block hands the statement back even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMarkByUuid.acquire();
    bindText(_stmt, 1, bookId);
    bindText(_stmt, 2, uuid);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMarkByUuid.release(_stmt);
    }
  }

  /** Runs the query and reads every row into a mark; the statement is released afterwards. */
  public List<BookMarks> queryMarks(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false: the cursor is read as it is, not copied into memory first, and no cancellation signal
    // is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name and throw when a column is missing, so a
      // renamed column fails here rather than while reading rows.
      final int _uuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _bookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
      final int _userId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _content = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _fileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _contentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _offset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _createTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _version = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _operation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
      // Sized to the row count; no rows gives an empty list, not null.
      final List<BookMarks> _result = new ArrayList<BookMarks>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BookMarks _item = new BookMarks();
        // Text columns keep NULL as null rather than turning it into an empty string.
        _item.setUuid(_cursor.isNull(_uuid) ? null : _cursor.getString(_uuid));
        _item.setBookId(_cursor.isNull(_bookId) ? null : _cursor.getString(_bookId));
        _item.setUserId(_cursor.isNull(_userId) ? null : _cursor.getString(_userId));
        _item.setContent(_cursor.isNull(_content) ? null : _cursor.getString(_content));
        _item.setFileId(_cursor.getInt(_fileId));
        _item.setContentId(_cursor.getInt(_contentId));
        _item.setOffset(_cursor.getInt(_offset));
        _item.setCreateTime(_cursor.getLong(_createTime));
        _item.setVersion(_cursor.getInt(_version));
        _item.setOperation(_cursor.getInt(_operation));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool; it must not be used after this.
      _statement.release();
    }
  }

  /**
   * Always an empty, immutable list.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
