/*
 * Maps PageMark objects to and from rows of the SQLite `note` table through androidx.room helpers,
 * as the implementation of NoteDao. The constructor builds four reusable statement helpers over
 * one RoomDatabase: an INSERT OR REPLACE insert, a delete and an update keyed on uuid, and a
 * delete keyed on bookId plus uuid. The write methods run these helpers inside a database
 * transaction that is marked successful only after the statement returns without throwing. The
 * read methods bind their filters into a pooled RoomSQLiteQuery, walk the cursor, and build a new
 * PageMark per row with the same seventeen-column mapping the writers use. Each data-access method
 * checks that it is not being called from a suspending Room transaction context before it uses the
 * database.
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

import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Suppresses unchecked and deprecation warnings for the whole class. All state lives in the five
 * final fields set once by the constructor, so one instance can serve repeated calls against the
 * same database. The helper statements are shared across calls rather than created per call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PageMarkDaoImpl implements NoteDao {
    // Database that every data-access method goes through. It opens and ends transactions and runs
    // cursor queries, and it is handed to each statement helper so they compile their SQL against
    // this database.
    public final RoomDatabase __db;

    // Insert helper used by both insertPageMark and insertPageMarkOrReplace. Its SQL replaces a
    // conflicting row instead of failing, so the two methods behave identically.
    public final EntityInsertionAdapter<PageMark> __insertionAdapterOfPageMark;

    // Delete helper keyed on uuid alone, used by deletePageMark.
    public final EntityDeletionOrUpdateAdapter<PageMark> __deletionAdapterOfPageMark;

    // Update helper that rewrites all seventeen columns of the row whose uuid equals the entity's
    // uuid. It is used by updatePageMark, updatePageMarks and updatePageMarkArray.
    public final EntityDeletionOrUpdateAdapter<PageMark> __updateAdapterOfPageMark;

    // Reusable compiled DELETE that matches on both bookId and uuid. deleteByUuid acquires it for
    // each call and must release it so that the next caller can reuse it.
    public final SharedSQLiteStatement __preparedStmtOfDeleteByUuid;

    // Only stores the database and builds the helpers; no SQL is compiled here. Each helper
    // compiles its query from createQuery when it is first acquired.
    public PageMarkDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPageMark = new EntityInsertionAdapter<PageMark>(__db) {
            @Override
            public String createQuery() {
                // The placeholder order here fixes the bind indexes in bind below, from 1 for uuid
                // through 17 for operation. Adding or reordering a column means changing this
                // list, the VALUES count and every index in bind together. With OR REPLACE, a row
                // that clashes on a unique or primary key constraint is deleted and the new row
                // inserted, rather than the call throwing.
                return "INSERT OR REPLACE INTO `note` (`uuid`,`bookId`,`userId`,`content`,`fileId`,`fileId2`,`contentId`,`contentId2`,`offset`,`offset2`,`type`,`createTime`,`modifyTime`,`mark`,`noteId`,`version`,`operation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PageMark value) {
                // String properties bind NULL explicitly when absent, because the Android SQLite
                // binding rejects a null passed to bindString. The same pattern repeats for each
                // nullable text column.
                if (value.getUuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUuid());
                }

                if (value.getBookId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBookId());
                }

                // The puid property is stored in the column named userId. The read methods map it
                // back the same way, so the two names must change together.
                if (value.getPuid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPuid());
                }

                if (value.getContent() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContent());
                }

                // Numeric properties are bound as longs without a null check, so these columns
                // receive a value on every insert. They are read back with getInt, except
                // createTime, modifyTime and version, which are read with getLong.
                stmt.bindLong(5, value.getFileId());

                stmt.bindLong(6, value.getFileId2());

                stmt.bindLong(7, value.getContentId());

                stmt.bindLong(8, value.getContentId2());

                stmt.bindLong(9, value.getOffset());

                stmt.bindLong(10, value.getOffset2());

                stmt.bindLong(11, value.getType());

                stmt.bindLong(12, value.getCreateTime());

                stmt.bindLong(13, value.getModifyTime());

                if (value.getMark() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getMark());
                }

                // The noteCid property is stored in the column named noteId.
                if (value.getNoteCid() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getNoteCid());
                }

                stmt.bindLong(16, value.getVersion());

                stmt.bindLong(17, value.getOperation());
            }
        };
        this.__deletionAdapterOfPageMark = new EntityDeletionOrUpdateAdapter<PageMark>(__db) {
            @Override
            public String createQuery() {
                // Only the uuid identifies the row to delete; every other field of the passed
                // entity is ignored.
                return "DELETE FROM `note` WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PageMark value) {
                // A null uuid binds NULL. Because `uuid = NULL` is not true for any row in SQL,
                // nothing is deleted and the count is 0.
                if (value.getUuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUuid());
                }

            }
        };
        this.__updateAdapterOfPageMark = new EntityDeletionOrUpdateAdapter<PageMark>(__db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 17 set the new values in the same order as the insert, and
                // parameter 18 is the WHERE key. With OR ABORT, a constraint violation throws and
                // undoes the statement. The exception then leaves the caller's transaction without
                // it being marked successful.
                return "UPDATE OR ABORT `note` SET `uuid` = ?,`bookId` = ?,`userId` = ?,`content` = ?,`fileId` = ?,`fileId2` = ?,`contentId` = ?,`contentId2` = ?,`offset` = ?,`offset2` = ?,`type` = ?,`createTime` = ?,`modifyTime` = ?,`mark` = ?,`noteId` = ?,`version` = ?,`operation` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PageMark value) {
                if (value.getUuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUuid());
                }

                if (value.getBookId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBookId());
                }

                if (value.getPuid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPuid());
                }

                if (value.getContent() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContent());
                }

                stmt.bindLong(5, value.getFileId());

                stmt.bindLong(6, value.getFileId2());

                stmt.bindLong(7, value.getContentId());

                stmt.bindLong(8, value.getContentId2());

                stmt.bindLong(9, value.getOffset());

                stmt.bindLong(10, value.getOffset2());

                stmt.bindLong(11, value.getType());

                stmt.bindLong(12, value.getCreateTime());

                stmt.bindLong(13, value.getModifyTime());

                if (value.getMark() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getMark());
                }

                if (value.getNoteCid() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getNoteCid());
                }

                stmt.bindLong(16, value.getVersion());

                stmt.bindLong(17, value.getOperation());

                // The uuid is bound a second time as the WHERE key. The update therefore finds the
                // row by the entity's current uuid and also writes that same uuid back into column
                // 1, so an update cannot move a row to a new uuid.
                if (value.getUuid() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getUuid());
                }

            }
        };
        this.__preparedStmtOfDeleteByUuid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both bookId and uuid must match, so a row with that uuid under another book is
                // kept. Unlike the entity delete above, this takes plain strings, so callers need
                // no PageMark object.
                final String _query = "delete from note where bookId = ? and uuid = ?";
                return _query;
            }
        };
    }

    // Applies the update helper to each PageMark in the list within one transaction and returns
    // the summed count of changed rows. For example, three entities of which two have uuids
    // present in the table give 1 + 1 + 0 = 2. An empty list returns 0. If one update throws, none
    // of the earlier updates in this call are committed.
    @Override
    public int updatePageMarks(final List<PageMark> pageMarkList) {
        // Room's guard: it throws when the current thread carries a suspending Room transaction
        // context but does not hold that transaction.
        this.__db.assertNotSuspendingTransaction();
        int _total = 0;
        // The transaction makes the whole batch commit or roll back together.
        // setTransactionSuccessful is reached only after handleMultiple returns normally.
        this.__db.beginTransaction();
        try {
            _total += __updateAdapterOfPageMark.handleMultiple(pageMarkList);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Deletes the rows whose bookId and uuid both equal the arguments and returns how many were
    // removed, or 0 when nothing matched. A null argument binds SQL NULL, which equals nothing, so
    // a null bookId or uuid deletes nothing.
    @Override
    public int deleteByUuid(final String bookId, final String uuid) {
        this.__db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement. If another caller holds it at that moment, acquire
        // hands out a fresh statement instead, so whatever comes back must go through release.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUuid.acquire();
        int _argIndex = 1;
        if (bookId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, bookId);
        }
        // The indexes are fixed by the query text: 1 is bookId and 2 is uuid.
        _argIndex = 2;
        if (uuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uuid);
        }
        this.__db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows the DELETE affected, which becomes
            // the method's result.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            // Release comes after endTransaction and sits in the finally block, so the shared
            // statement is freed even when the delete throws. Without it the shared statement
            // stays locked, and later calls would compile a new statement each time.
            __preparedStmtOfDeleteByUuid.release(_stmt);
        }
    }

    // Inserts one PageMark and returns the SQLite rowid of the inserted row. Because the helper
    // uses INSERT OR REPLACE, a row clashing on a unique or primary key is replaced rather than
    // raising an error.
    @Override
    public long insertPageMark(final PageMark pageMark) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // insertAndReturnId binds the entity through the insertion helper's bind and runs the
            // insert inside this method's transaction.
            final long _result = __insertionAdapterOfPageMark.insertAndReturnId(pageMark);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Updates the row whose uuid equals pageMark's uuid and returns the number of rows changed.
    // The count is 0 when no row has that uuid or when the uuid is null.
    @Override
    public int updatePageMark(final PageMark pageMark) {
        this.__db.assertNotSuspendingTransaction();
        int _total = 0;
        this.__db.beginTransaction();
        try {
            // handle binds all eighteen parameters and runs the UPDATE. A constraint violation
            // throws under OR ABORT and skips setTransactionSuccessful.
            _total += __updateAdapterOfPageMark.handle(pageMark);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Returns the marks of one book in the given fileId, newest createTime first, as a fresh list
    // of new PageMark objects. When nothing matches, the result is an empty list, not null. A null
    // bookId binds NULL and so matches no row.
    @Override
    public List<PageMark> getPageMarksByFile(final String bookId, final int fileId) {
        // The fileId filter makes the first sort key constant, so the order is effectively
        // createTime descending: rows created at 30, 10 and 20 come back as 30, 20, 10.
        final String _sql = "select * from note where bookId = ? and fileId = ? order by fileId asc , createTime desc";
        // Borrows a pooled query sized for two parameters. It must be released after the cursor is
        // closed, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (bookId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookId);
        }
        _argIndex = 2;
        // fileId is bound as a long at index 2; the int argument widens without loss.
        _statement.bindLong(_argIndex, fileId);
        // The guard runs before the query. DBUtil.query then executes on this thread without
        // copying the cursor and with no cancellation signal.
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the row reads below
            // index directly. A missing column throws here rather than yielding wrong data.
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId2");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfContentId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId2");
            final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
            final int _cursorIndexOfOffset2 = CursorUtil.getColumnIndexOrThrow(_cursor, "offset2");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfMark = CursorUtil.getColumnIndexOrThrow(_cursor, "mark");
            final int _cursorIndexOfNoteCid = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            // getCount presizes the list to the number of matching rows.
            final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
            // Each row becomes a new PageMark filled through its setters; nothing is cached or
            // shared between calls.
            while (_cursor.moveToNext()) {
                final PageMark _item = new PageMark();
                final String _tmpUuid;
                // Text columns check isNull first, so a SQL NULL becomes a Java null instead of
                // depending on what getString returns for NULL.
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpBookId;
                if (_cursor.isNull(_cursorIndexOfBookId)) {
                    _tmpBookId = null;
                } else {
                    _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                }
                _item.setBookId(_tmpBookId);
                final String _tmpPuid;
                if (_cursor.isNull(_cursorIndexOfPuid)) {
                    _tmpPuid = null;
                } else {
                    _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
                }
                _item.setPuid(_tmpPuid);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                _item.setContent(_tmpContent);
                // Numeric columns are read without a null check. Both the insert and update
                // helpers write these columns with bindLong, so rows written through them hold a
                // value here.
                _item.setFileId(_cursor.getInt(_cursorIndexOfFileId));
                _item.setFileId2(_cursor.getInt(_cursorIndexOfFileId2));
                _item.setContentId(_cursor.getInt(_cursorIndexOfContentId));
                _item.setContentId2(_cursor.getInt(_cursorIndexOfContentId2));
                _item.setOffset(_cursor.getInt(_cursorIndexOfOffset));
                _item.setOffset2(_cursor.getInt(_cursorIndexOfOffset2));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                // The two time fields and version are read as long; the other numeric fields are
                // read as int.
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _item.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                final String _tmpMark;
                if (_cursor.isNull(_cursorIndexOfMark)) {
                    _tmpMark = null;
                } else {
                    _tmpMark = _cursor.getString(_cursorIndexOfMark);
                }
                _item.setMark(_tmpMark);
                final String _tmpNoteCid;
                if (_cursor.isNull(_cursorIndexOfNoteCid)) {
                    _tmpNoteCid = null;
                } else {
                    _tmpNoteCid = _cursor.getString(_cursorIndexOfNoteCid);
                }
                _item.setNoteCid(_tmpNoteCid);
                _item.setVersion(_cursor.getLong(_cursorIndexOfVersion));
                _item.setOperation(_cursor.getInt(_cursorIndexOfOperation));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, so the statement goes back to the
            // pool only once its results are no longer read. Both steps run even when mapping a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Same insert as insertPageMark: both use the one INSERT OR REPLACE helper, so a clashing row
    // is replaced and the new rowid is returned.
    @Override
    public long insertPageMarkOrReplace(final PageMark pageMark) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfPageMark.insertAndReturnId(pageMark);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<PageMark> getUnsyncedPageMarks(final String bookId) {
        // Matches rows of the book whose userId is an empty string. Rows whose userId is NULL do
        // not match, because NULL never equals a value in SQL. Results sort by fileId ascending,
        // then createTime descending: (file 2, t 5), (file 1, t 3), (file 1, t 9) come back as (1,
        // 9), (1, 3), (2, 5).
        final String _sql = "select * from note where bookId = ? and userId = '' order by fileId asc,createTime desc";
        // Only one parameter is needed, because the userId filter is a literal in the SQL, not a
        // bound value.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (bookId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId2");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfContentId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId2");
            final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
            final int _cursorIndexOfOffset2 = CursorUtil.getColumnIndexOrThrow(_cursor, "offset2");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfMark = CursorUtil.getColumnIndexOrThrow(_cursor, "mark");
            final int _cursorIndexOfNoteCid = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
            // Uses the same column-to-setter mapping as getPageMarksByFile. A change to the entity
            // must be made in each of the five read loops and in both bind methods.
            while (_cursor.moveToNext()) {
                final PageMark _item = new PageMark();
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpBookId;
                if (_cursor.isNull(_cursorIndexOfBookId)) {
                    _tmpBookId = null;
                } else {
                    _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                }
                _item.setBookId(_tmpBookId);
                final String _tmpPuid;
                if (_cursor.isNull(_cursorIndexOfPuid)) {
                    _tmpPuid = null;
                } else {
                    _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
                }
                _item.setPuid(_tmpPuid);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                _item.setContent(_tmpContent);
                _item.setFileId(_cursor.getInt(_cursorIndexOfFileId));
                _item.setFileId2(_cursor.getInt(_cursorIndexOfFileId2));
                _item.setContentId(_cursor.getInt(_cursorIndexOfContentId));
                _item.setContentId2(_cursor.getInt(_cursorIndexOfContentId2));
                _item.setOffset(_cursor.getInt(_cursorIndexOfOffset));
                _item.setOffset2(_cursor.getInt(_cursorIndexOfOffset2));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _item.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                final String _tmpMark;
                if (_cursor.isNull(_cursorIndexOfMark)) {
                    _tmpMark = null;
                } else {
                    _tmpMark = _cursor.getString(_cursorIndexOfMark);
                }
                _item.setMark(_tmpMark);
                final String _tmpNoteCid;
                if (_cursor.isNull(_cursorIndexOfNoteCid)) {
                    _tmpNoteCid = null;
                } else {
                    _tmpNoteCid = _cursor.getString(_cursorIndexOfNoteCid);
                }
                _item.setNoteCid(_tmpNoteCid);
                _item.setVersion(_cursor.getLong(_cursorIndexOfVersion));
                _item.setOperation(_cursor.getInt(_cursorIndexOfOperation));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Deletes by the entity's uuid only and returns the number of rows removed. Unlike
    // deleteByUuid, bookId is not checked, so a matching uuid is removed whichever book it belongs
    // to.
    @Override
    public int deletePageMark(final PageMark pageMark) {
        this.__db.assertNotSuspendingTransaction();
        int _total = 0;
        this.__db.beginTransaction();
        try {
            // handle binds the uuid through the deletion helper's bind and returns the affected
            // row count, which is 0 when the uuid is null or absent.
            _total += __deletionAdapterOfPageMark.handle(pageMark);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Returns the book's rows for one userId whose operation differs from the given value, sorted
    // by fileId and then contentId, both ascending. For example, passing operation 2 against rows
    // holding operations 0, 2 and 1 returns the rows with 0 and 1. A null bookId or puid binds
    // NULL and so matches nothing.
    @Override
    public List<PageMark> getPageMarksExcludingOperation(final String bookId, final String puid,
                                                         final int operation) {
        // Unlike the other queries, ties within a fileId are broken by contentId ascending, not by
        // createTime: (file 1, content 7) and (file 1, content 3) come back as 3, then 7.
        final String _sql = "select * from note where bookId = ? and userId = ? and operation != ? order by fileId asc , contentId asc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (bookId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookId);
        }
        _argIndex = 2;
        if (puid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, puid);
        }
        _argIndex = 3;
        // The operation is bound as a long after the two strings, matching the third placeholder.
        _statement.bindLong(_argIndex, operation);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId2");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfContentId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId2");
            final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
            final int _cursorIndexOfOffset2 = CursorUtil.getColumnIndexOrThrow(_cursor, "offset2");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfMark = CursorUtil.getColumnIndexOrThrow(_cursor, "mark");
            final int _cursorIndexOfNoteCid = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
            // Same mapping as the other read loops: puid is read from userId and noteCid from
            // noteId.
            while (_cursor.moveToNext()) {
                final PageMark _item = new PageMark();
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpBookId;
                if (_cursor.isNull(_cursorIndexOfBookId)) {
                    _tmpBookId = null;
                } else {
                    _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                }
                _item.setBookId(_tmpBookId);
                final String _tmpPuid;
                if (_cursor.isNull(_cursorIndexOfPuid)) {
                    _tmpPuid = null;
                } else {
                    _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
                }
                _item.setPuid(_tmpPuid);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                _item.setContent(_tmpContent);
                _item.setFileId(_cursor.getInt(_cursorIndexOfFileId));
                _item.setFileId2(_cursor.getInt(_cursorIndexOfFileId2));
                _item.setContentId(_cursor.getInt(_cursorIndexOfContentId));
                _item.setContentId2(_cursor.getInt(_cursorIndexOfContentId2));
                _item.setOffset(_cursor.getInt(_cursorIndexOfOffset));
                _item.setOffset2(_cursor.getInt(_cursorIndexOfOffset2));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _item.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                final String _tmpMark;
                if (_cursor.isNull(_cursorIndexOfMark)) {
                    _tmpMark = null;
                } else {
                    _tmpMark = _cursor.getString(_cursorIndexOfMark);
                }
                _item.setMark(_tmpMark);
                final String _tmpNoteCid;
                if (_cursor.isNull(_cursorIndexOfNoteCid)) {
                    _tmpNoteCid = null;
                } else {
                    _tmpNoteCid = _cursor.getString(_cursorIndexOfNoteCid);
                }
                _item.setNoteCid(_tmpNoteCid);
                _item.setVersion(_cursor.getLong(_cursorIndexOfVersion));
                _item.setOperation(_cursor.getInt(_cursorIndexOfOperation));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every row of the book belonging to the given userId, whatever its operation, sorted
    // by fileId ascending and then newest createTime first. getPageMarksExcludingOperation applies
    // the same user filter, but adds an operation exclusion and sorts differently.
    @Override
    public List<PageMark> getPageMarksByUser(final String bookId, final String puid) {
        final String _sql = "select * from note where bookId = ? and userId = ? order by fileId asc , createTime desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (bookId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookId);
        }
        _argIndex = 2;
        if (puid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, puid);
        }
        this.__db.assertNotSuspendingTransaction();
        // The cursor is opened only after the guard, and the pooled query is held until the
        // finally block releases it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId2");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfContentId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId2");
            final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
            final int _cursorIndexOfOffset2 = CursorUtil.getColumnIndexOrThrow(_cursor, "offset2");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfMark = CursorUtil.getColumnIndexOrThrow(_cursor, "mark");
            final int _cursorIndexOfNoteCid = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PageMark _item = new PageMark();
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpBookId;
                if (_cursor.isNull(_cursorIndexOfBookId)) {
                    _tmpBookId = null;
                } else {
                    _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                }
                _item.setBookId(_tmpBookId);
                final String _tmpPuid;
                if (_cursor.isNull(_cursorIndexOfPuid)) {
                    _tmpPuid = null;
                } else {
                    _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
                }
                _item.setPuid(_tmpPuid);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                _item.setContent(_tmpContent);
                _item.setFileId(_cursor.getInt(_cursorIndexOfFileId));
                _item.setFileId2(_cursor.getInt(_cursorIndexOfFileId2));
                _item.setContentId(_cursor.getInt(_cursorIndexOfContentId));
                _item.setContentId2(_cursor.getInt(_cursorIndexOfContentId2));
                _item.setOffset(_cursor.getInt(_cursorIndexOfOffset));
                _item.setOffset2(_cursor.getInt(_cursorIndexOfOffset2));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _item.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                final String _tmpMark;
                if (_cursor.isNull(_cursorIndexOfMark)) {
                    _tmpMark = null;
                } else {
                    _tmpMark = _cursor.getString(_cursorIndexOfMark);
                }
                _item.setMark(_tmpMark);
                final String _tmpNoteCid;
                if (_cursor.isNull(_cursorIndexOfNoteCid)) {
                    _tmpNoteCid = null;
                } else {
                    _tmpNoteCid = _cursor.getString(_cursorIndexOfNoteCid);
                }
                _item.setNoteCid(_tmpNoteCid);
                _item.setVersion(_cursor.getLong(_cursorIndexOfVersion));
                _item.setOperation(_cursor.getInt(_cursorIndexOfOperation));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Combines the fileId filter of getPageMarksByFile with the operation exclusion of
    // getPageMarksExcludingOperation, without a userId filter, so rows with any userId in that
    // file are considered. Because fileId is fixed, the order is newest createTime first.
    @Override
    public List<PageMark> getPageMarksByFileExcludingOperation(final String bookId,
                                                               final int fileId, final int operation) {
        final String _sql = "select * from note where bookId = ? and fileId = ? and operation != ? order by fileId asc , createTime desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (bookId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, bookId);
        }
        _argIndex = 2;
        // fileId and operation are both bound as longs, at indexes 2 and 3; the int arguments
        // widen without loss.
        _statement.bindLong(_argIndex, fileId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, operation);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookId");
            final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFileId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId2");
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
            final int _cursorIndexOfContentId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId2");
            final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
            final int _cursorIndexOfOffset2 = CursorUtil.getColumnIndexOrThrow(_cursor, "offset2");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfMark = CursorUtil.getColumnIndexOrThrow(_cursor, "mark");
            final int _cursorIndexOfNoteCid = CursorUtil.getColumnIndexOrThrow(_cursor, "noteId");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "operation");
            final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PageMark _item = new PageMark();
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpBookId;
                if (_cursor.isNull(_cursorIndexOfBookId)) {
                    _tmpBookId = null;
                } else {
                    _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
                }
                _item.setBookId(_tmpBookId);
                final String _tmpPuid;
                if (_cursor.isNull(_cursorIndexOfPuid)) {
                    _tmpPuid = null;
                } else {
                    _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
                }
                _item.setPuid(_tmpPuid);
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                _item.setContent(_tmpContent);
                _item.setFileId(_cursor.getInt(_cursorIndexOfFileId));
                _item.setFileId2(_cursor.getInt(_cursorIndexOfFileId2));
                _item.setContentId(_cursor.getInt(_cursorIndexOfContentId));
                _item.setContentId2(_cursor.getInt(_cursorIndexOfContentId2));
                _item.setOffset(_cursor.getInt(_cursorIndexOfOffset));
                _item.setOffset2(_cursor.getInt(_cursorIndexOfOffset2));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                _item.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                final String _tmpMark;
                if (_cursor.isNull(_cursorIndexOfMark)) {
                    _tmpMark = null;
                } else {
                    _tmpMark = _cursor.getString(_cursorIndexOfMark);
                }
                _item.setMark(_tmpMark);
                final String _tmpNoteCid;
                if (_cursor.isNull(_cursorIndexOfNoteCid)) {
                    _tmpNoteCid = null;
                } else {
                    _tmpNoteCid = _cursor.getString(_cursorIndexOfNoteCid);
                }
                _item.setNoteCid(_tmpNoteCid);
                _item.setVersion(_cursor.getLong(_cursorIndexOfVersion));
                _item.setOperation(_cursor.getInt(_cursorIndexOfOperation));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Varargs form of updatePageMarks: each entity is updated by uuid in one transaction and the
    // counts are summed. Calling it with no arguments returns 0 without changing any row.
    @Override
    public int updatePageMarkArray(final PageMark... pageMarks) {
        this.__db.assertNotSuspendingTransaction();
        int _total = 0;
        this.__db.beginTransaction();
        try {
            // handleMultiple takes the array directly, binding and executing the update once per
            // element.
            _total += __updateAdapterOfPageMark.handleMultiple(pageMarks);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    // Reports the type converter classes this DAO depends on. The list is empty because every
    // column is bound and read directly as a string or a number.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
