/*
 * Stores and reads note books in the note_book2 SQLite table for the signed-in account, and
 * getInstance keeps one lazily created shared instance. Writers set a numeric edit_status on each
 * row: 3 for a local insert, 1 for a local change, 2 for a delete mark and 0 for rows written
 * through upsertBook. Many reads skip status 2. Books form a tree through p_cid, which points at a
 * parent's local_id, and several methods recurse over it to count notes, copy sharing settings or
 * delete sub-books. Two row mappers and two ContentValues builders move data between NoteBook
 * objects and columns, keeping sort as its decimal string.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.elnoren.core.dao.BaseDao;
import app.json.JsonUtils;

@NBSInstrumented
public class NoteBookDao extends app.database.NoteDao {

    /**
     * Set from the application context in the constructor, not from the context the caller passed
     * in.
     */
    public Context context;
    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    public static NoteBookDao instance;
    /**
     * Supplies the minimum and maximum sort under a parent when insertBook places a new book.
     */
    public NoteSortHelper noteSortHelper;

    public NoteBookDao(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        this.noteSortHelper = new NoteSortHelper(context.getApplicationContext());
    }

    /**
     * Synchronized on the class, so two threads making the first call cannot build two instances;
     * later calls return the cached one and ignore their argument.
     */
    public static synchronized NoteBookDao getInstance(Context confirmActivity) {
        if (instance == null) {
            instance = new NoteBookDao(confirmActivity.getApplicationContext());
        }
        return instance;
    }

    public boolean insertBook(NoteBook noteBook) {
        // The fill-in steps and the insert all run under this instance's lock, the same lock the
        // other synchronized writers take.
        synchronized (this) {
            final SQLiteDatabase db = database.getWriteDatabase();
            // A book with no local id gets a random UUID here, so the passed object changes and
            // the caller can read the new id afterwards.
            if (TextUtils.isEmpty(noteBook.getCid())) {
                noteBook.setCid(UUID.randomUUID().toString());
            }
            if (noteBook.getCreateTime() <= 0) {
                noteBook.setCreateTime(System.currentTimeMillis());
            }
            // Category 6 keeps a sort the caller set; only a zero sort is replaced by one past the
            // maximum under the same parent, e.g. a maximum of 4.0 gives 5.0 and a maximum of 0
            // gives 1.
            if (noteBook.getCategory() == 6) {
                if (noteBook.getSort() == 0) {
                    double max = noteSortHelper.getMaxSort(noteBook.getPcid(), false);
                    if (max == 0) {
                        noteBook.setSort(1);
                    } else {
                        noteBook.setSort(max + 1);
                    }
                }
            } else {
                // Every other category has its sort overwritten from the minimum under the parent:
                // a minimum of 3.0 gives (3+1)/2 = 2.0, and a minimum of 0 gives 0.
                double min = noteSortHelper.getMinSort(noteBook.getPcid(), false);
                if (min == 0) {
                    noteBook.setSort(0);
                } else {
                    noteBook.setSort((min+1)/2);
                }
            }
            // Local inserts get the current time and edit_status 3, while insertNewBook writes
            // status 0.
            noteBook.setUpdateTime(System.currentTimeMillis());
            noteBook.setEditStatus(3);
            // Only the returned row id decides the result; a non-positive id counts as failure and
            // gives false.
            long id = NBSSQLiteInstrumentation.insert(db, getTableName(), null, toContentValues(noteBook));
            return id > 0;
        }
    }

    public boolean insertBooks(List<NoteBook> list_noteCategory) {
        // Rows are written exactly as given: no id, time, sort or status is filled in.
        final SQLiteDatabase db = database.getWriteDatabase();
        // All inserts share one transaction, so either every book is stored or, once one insert
        // fails, none are.
        db.beginTransaction();
        boolean isSuccess = true;
        for (NoteBook noteBook : list_noteCategory) {
            long id = NBSSQLiteInstrumentation.insert(db, getTableName(), null, toContentValues(noteBook));
            if (id <= 0) {
                isSuccess = false;
                break;
            }
        }
        // Without setTransactionSuccessful, endTransaction rolls back every insert made so far; an
        // empty list commits nothing and returns true.
        if (isSuccess)
            db.setTransactionSuccessful();
        db.endTransaction();
        return isSuccess;
    }

    /**
     * Chooses by whether any row has this local id: existing rows go through updateBook with
     * status 1, others through insertBook with status 3 and a generated id when it is empty.
     */
    public boolean saveBook(NoteBook noteBook) {
        if (exist(noteBook.getCid())) {
            return updateBook(noteBook);
        } else {
            return insertBook(noteBook);
        }
    }

    /**
     * Makes the same choice as saveBook, but writes edit_status 0 through updateExisting or
     * insertNewBook, with no sort placement and no update time stamp.
     */
    public boolean upsertBook(NoteBook noteBook) {
        if (exist(noteBook.getCid())) {
            return updateExisting(noteBook);
        } else {
            return insertNewBook(noteBook);
        }
    }

    public final boolean insertNewBook(NoteBook noteBook) {
        synchronized (this) {
            final SQLiteDatabase db = database.getWriteDatabase();
            // Unlike insertBook, this method does not generate a missing local id; it rejects the
            // book and returns false.
            if (TextUtils.isEmpty(noteBook.getCid())) {
                return false;
            }

            if (noteBook.getCreateTime() <= 0) {
                noteBook.setCreateTime(System.currentTimeMillis());
            }

            // Status 0 here where insertBook uses 3; update_time and sort are stored as the object
            // carries them.
            noteBook.setEditStatus(0);
            long id = NBSSQLiteInstrumentation.insert(db, getTableName(), null, toContentValues(noteBook));
            return id > 0;
        }
    }

    public boolean updateBook(NoteBook noteBook) {
        synchronized (this) {
            // The stored copy is read for the current user; when the book equals it, the method
            // returns false before writing, so the update time does not change.
            final NoteBook oldBook = getByLocalId(noteBook.getCid());
            if (noteBook.equals(oldBook)) {
                return false;
            }
            final SQLiteDatabase db = database.getWriteDatabase();
            boolean success = false;
            // The book row and any cascaded child updates share this transaction, so they commit
            // or roll back together.
            db.beginTransaction();
            // Both fields are set on the passed object before the write, so the caller sees status
            // 1 and the new time even when the update then matches no row.
            noteBook.setEditStatus(1);
            noteBook.setUpdateTime(System.currentTimeMillis());
            int ret = NBSSQLiteInstrumentation.update(db, getTableName(),
                    toContentValues(noteBook),
                    getLocalIdWhere(), new String[]{noteBook.getCid()});
            success = ret > 0;
            if (success) {
                // The walk that copies sharing settings to sub-books runs only when
                // isChangedOpenedState reports a change against the stored copy.
                if (noteBook.isChangedOpenedState(oldBook)) {
                    updateChildrenOpenState(db, noteBook);
                }
                db.setTransactionSuccessful();
            }
            db.endTransaction();

            return success;
        }
    }

    public boolean updateSortAndTop(NoteBook noteBook) {
        synchronized (this) {
            // Uses the same equality shortcut as updateBook, but writes only edit_status, stick,
            // sort and update_time, with no transaction and no child cascade.
            final NoteBook oldBook = getByLocalId(noteBook.getCid());
            if (noteBook.equals(oldBook)) {
                return false;
            }
            final SQLiteDatabase db = database.getWriteDatabase();
            boolean success = false;
            ContentValues values = new ContentValues();

            values.put("edit_status", 1);
            values.put("stick", noteBook.getTop());
            // Sort is stored as the decimal string of the double, e.g. 2.5 becomes "2.5", the same
            // form toContentValues writes and the mappers parse.
            values.put("sort", String.valueOf(noteBook.getSort()));
            values.put("update_time", System.currentTimeMillis());

            int ret = NBSSQLiteInstrumentation.update(db, getTableName(),
                    values,
                    getLocalIdWhere(), new String[]{noteBook.getCid()});
            success = ret > 0;

            return success;
        }
    }

    public boolean updateSorts(List<NoteBook> list) {
        synchronized (this) {
            final SQLiteDatabase db = database.getWriteDatabase();
            db.beginTransaction();
            // One ContentValues is reused: status and time are set once, so every listed book gets
            // the same update_time, while sort is overwritten on each pass.
            ContentValues values = new ContentValues();
            values.put("edit_status", 1);
            values.put("update_time", System.currentTimeMillis());

            // The row count of each update is not checked; a book whose id matches no row is
            // passed over and the method still returns true.
            for (NoteBook noteBook : list) {
                values.put("sort", String.valueOf(noteBook.getSort()));
                NBSSQLiteInstrumentation.update(db, getTableName(),
                        values,
                        getLocalIdWhere(), new String[]{noteBook.getCid()});
            }

            // The transaction is always committed; an empty list commits nothing.
            db.setTransactionSuccessful();
            db.endTransaction();

            return true;
        }
    }

    public boolean updateBookFields(NoteBook noteBook) {
        synchronized (this) {
            // Works like updateBook but writes only the columns in toContentValuesPartial, so
            // name, stick, create_time, canSync, authorName and version_code keep their stored
            // values.
            final NoteBook oldBook = getByLocalId(noteBook.getCid());
            if (noteBook.equals(oldBook)) {
                return false;
            }
            final SQLiteDatabase db = database.getWriteDatabase();
            boolean success = false;
            db.beginTransaction();
            noteBook.setEditStatus(1);
            noteBook.setUpdateTime(System.currentTimeMillis());
            int ret = NBSSQLiteInstrumentation.update(db, getTableName(),
                    toContentValuesPartial(noteBook),
                    getLocalIdWhere(), new String[]{noteBook.getCid()});
            success = ret > 0;
            if (success) {
                if (noteBook.isChangedOpenedState(oldBook)) {
                    updateChildrenOpenState(db, noteBook);
                }
                db.setTransactionSuccessful();
            }
            db.endTransaction();

            return success;
        }
    }

    /**
     * Writes the full row as given: edit_status and update_time are left as the object holds them,
     * and no instance lock or transaction is taken.
     */
    public boolean updateBookRaw(NoteBook noteBook) {
        final SQLiteDatabase db = database.getWriteDatabase();
        int ret = NBSSQLiteInstrumentation.update(db, getTableName(),
                toContentValues(noteBook),
                getLocalIdWhere(), new String[]{noteBook.getCid()});
        return ret > 0;
    }

    // Copies the sharing settings of a book down to all of its sub-books.
    public void updateChildrenOpenState(SQLiteDatabase db, NoteBook pNoteBook) {
        // getBooksOfParent returns only direct, not deleted children of the current user; an empty
        // parent id would make it return the root books instead.
        List<NoteBook> children = getBooksOfParent(pNoteBook.getCid());
        if (children != null && !children.isEmpty()) {
            for (NoteBook child : children) {
                // Each child takes the parent's opened state, group and department ids, group
                // infos and introduce text, and is marked status 1 with the current time.
                child.setOpenedState(pNoteBook.getOpenedState());

                child.setFriendsGroupIds(pNoteBook.getFriendsGroupIds());
                child.setCircleGroupIds(pNoteBook.getCircleGroupIds());
                child.setUsersGroupId(pNoteBook.getUsersGroupId());
                child.setDeptIds(pNoteBook.getDeptIds());
                child.setGroupInfos(pNoteBook.getGroupInfos());
                child.setEditStatus(1);
                child.setIntroduce(pNoteBook.getIntroduce());
                child.setUpdateTime(System.currentTimeMillis());
                // Runs on the caller's db, so it joins the caller's transaction when there is one;
                // the row count is not checked.
                NBSSQLiteInstrumentation.update(db, getTableName(),
                        toContentValues(child),
                        getLocalIdWhere(), new String[]{child.getCid()});
                // Recursing with the updated child pushes the same values down depth first, e.g.
                // parent A, child B and grandchild C all end with A's settings.
                updateChildrenOpenState(db, child);
            }
        }
    }

    public void migrateUserId() {
        // Rows saved while user_id was empty are handed to the signed-in account; with no uid
        // nothing is changed.
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        SQLiteDatabase db = database.getWriteDatabase();
        NBSSQLiteInstrumentation.execSQL(db, "update note_book2 set user_id=? where user_id=?", new String[]{uid, ""});
    }

    public boolean deleteBook(NoteBook nb) {
        final SQLiteDatabase db = database.getWriteDatabase();
        boolean success = false;
        // Note removal, sub-book deletion and the delete mark all run in this one transaction,
        // committed only when the book's own row was marked.
        db.beginTransaction();
        success = deleteBookRecursive(db, nb);
        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return success;
    }

    // Removes the book's notes and all sub-book rows, then marks the book itself as deleted.
    public boolean deleteBookRecursive(SQLiteDatabase db, NoteBook nb) {
        int ret;
        // Only notes filed directly under this book are removed, and notes with edit_status 5 are
        // kept.
        NBSSQLiteInstrumentation.delete(db, "note2", "notebook_local_id=? and edit_status!=?",
                new String[]{nb.getCid(), "5"});

        LogFacade.createWriter().log("remove noteBook: " + JsonUtils.toJson(nb));
        // With status 2 the row stays in the table but drops out of every query that excludes
        // edit_status 2.
        nb.setEditStatus(2);
        ContentValues cv = statusContentValues(nb);

        // getChildBooks gathers every descendant whatever its user or status, and deleteBookWith
        // removes each row outright instead of marking it.
        final List<NoteBook> children = getChildBooks(nb.getCid());
        if (children != null && !children.isEmpty()) {
            for (NoteBook child : children) {
                deleteBookWith(child, db);
            }
        }

        // The book's own row is marked last, and only its edit_status column changes.
        ret = NBSSQLiteInstrumentation.update(db, getTableName(),
                cv,
                getLocalIdWhere(), new String[]{nb.getCid()});

        return ret > 0;
    }

    /**
     * Removes the row itself instead of marking it; returns true when a row had the local id.
     */
    public boolean deleteBookById(NoteBook nb) {
        synchronized (this) {
            final SQLiteDatabase db = database.getWriteDatabase();
            final int ret = NBSSQLiteInstrumentation.delete(db, getTableName(),
                    getLocalIdWhere(), new String[]{nb.getCid()});
            return ret > 0;
        }
    }

    /**
     * Deletes on the db passed in, so a call from deleteBookRecursive belongs to that method's
     * transaction.
     */
    public boolean deleteBookWith(NoteBook book, SQLiteDatabase db) {
        synchronized (this) {
            final int ret = NBSSQLiteInstrumentation.delete(db, getTableName(), getLocalIdWhere(), new String[]{book.getCid()});
            return ret > 0;
        }

    }

    public NoteBook findByName(String pcid, String name) {
        Cursor cursor = null;
        final SQLiteDatabase db = database.getReadDatabase();

        // With no parent id the search covers root books, whose p_cid is null or empty; otherwise
        // p_cid must equal the given parent.
        if (TextUtils.isEmpty(pcid)) {
            final String whereClause = String.format("%s=? and %s!=? and %s!=? and %s=? and (%s is null or %s=?)",
                    "name",
                    "edit_status",
                    "edit_status",
                    "user_id", "p_cid", "p_cid");
            // The name must match exactly, rows with edit_status 2 or 4 are skipped, and only the
            // signed-in user's books count.
            final String[] whereArgs = new String[]{name, "2",
                    "4",
                    AccountManager.getInstance().getAccount().getUid(),
                    ""};
            cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                    whereClause,
                    whereArgs,
                    null, null, null);
        } else {
            final String whereClause = String.format("%s=? and %s!=? and %s!=? and %s=? and  %s=?",
                    "name",
                    "edit_status",
                    "edit_status",
                    "user_id", "p_cid");
            final String[] whereArgs = new String[]{name, "2",
                    "4",
                    AccountManager.getInstance().getAccount().getUid(),
                    pcid};
            cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                    whereClause,
                    whereArgs,
                    null, null, null);
        }
        // A single book comes back; the query has no order by, so with duplicate names this code
        // does not fix which row is picked.
        return get(cursor, FULL_MAPPER);
    }

    public int countChildBooks(String noteBookCid) {
        int count = 0;
        final SQLiteDatabase db = database.getReadDatabase();
        // Counts direct, not deleted sub-books of the current user; max(update_time) is computed
        // but only the count in column 0 is read.
        final String sql = String.format("select count(1),max(%s) from %s where %s = ? and %s != ? and %s = ?",
                "update_time", "note_book2", "p_cid", "edit_status", "user_id");
        final String[] selectArgs = new String[]{noteBookCid, "2", AccountManager.getInstance().getAccount().getUid()};
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectArgs);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public boolean hasChildBooks(String noteBookCid) {
        int count = 0;
        final SQLiteDatabase db = database.getReadDatabase();
        // Same query as countChildBooks, reduced to whether the count is above zero.
        final String sql = String.format("select count(1),max(%s) from %s where %s = ? and %s != ? and %s = ?",
                "update_time", "note_book2", "p_cid", "edit_status", "user_id");
        final String[] selectArgs = new String[]{noteBookCid, "2", AccountManager.getInstance().getAccount().getUid()};
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectArgs);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count > 0;
    }

    // Loads the books referenced by the given notes, keyed by their local id.
    public Map<String, NoteBook> getNoteBooksOfNotes(List<Note> notes) {
        Map<String, NoteBook> map = new HashMap<>();
        if (notes != null && !notes.isEmpty()) {
            try {
                // Placeholders and arguments are built together so they stay aligned: notes on
                // books a, none and b give "(?,?)" with arguments a, b and then the user id.
                List<String> args = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                builder.append("(");
                for (int i = 0; i < notes.size(); i++) {
                    Note note = notes.get(i);
                    // Null notes and notes without a book id are skipped; a repeated book id adds
                    // a repeated placeholder, and the map keyed by local id collapses the result.
                    if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                        if (!args.isEmpty()) {
                            builder.append(",");
                        }
                        builder.append("?");
                        args.add(note.getNotebookCid());
                    }
                }
                builder.append(")");
                args.add(AccountManager.getInstance().getAccount().getUid());
                final SQLiteDatabase db = database.getReadDatabase();
                String whereClause = "local_id in " + builder.toString() + " and user_id=?";
                String[] whereArgs = args.toArray(new String[0]);
                Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, whereClause, whereArgs, null, null, null);
                // The user_id condition limits the result to the signed-in account's books.
                while (cursor != null && cursor.moveToNext()) {
                    NoteBook book = FULL_MAPPER.mapRow(cursor);
                    if (book != null) {
                        map.put(book.getCid(), book);
                    }
                }
            } catch (Exception e) {
                // A failure while building or running the query is logged, and whatever was mapped
                // so far is returned.
                LogFacade.createWriter().writer().write("getNoteBookByLocalId e = " + e);
            }
            return map;
        }
        return map;
    }

    /**
     * Matches the local id on any row, whatever its user or edit status; an empty id returns false
     * without a query.
     */
    public boolean exist(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return false;
        }

        final SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null, getLocalIdWhere(), new String[]{localId}, null, null, null
        );
        return exist(cursor);
    }

    /**
     * Unlike exist, this lookup covers only the signed-in user's rows; an empty id returns null.
     */
    public NoteBook getByLocalId(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return null;
        }

        final SQLiteDatabase db = database.getReadDatabase();
        final String whereClause = getLocalIdWhere() + " and user_id=?";
        final String[] whereArgs = new String[]{localId, AccountManager.getInstance().getAccount().getUid()};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null, whereClause, whereArgs, null, null, null
        );

        NoteBook noteCh = get(cursor, FULL_MAPPER);

        return noteCh;
    }

    /**
     * Deletes every row of every user and returns true.
     */
    public boolean clearAll() {
        synchronized (this) {
            final SQLiteDatabase db = database.getWriteDatabase();
            NBSSQLiteInstrumentation.delete(db, getTableName(), null, null);
            return true;
        }
    }

    /**
     * Counts the current user's rows at every level, including those marked deleted.
     */
    public int countAll() {
        final SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "select count(1) from note_book2 where user_id =?",
                new String[]{AccountManager.getInstance().getAccount().getUid()});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        }
        cursor.close();
        return count;
    }

    public List<NoteBook> getAllBooks() {
        return getBooks(false);
    }

    /**
     * Returns every row of the current user, deleted rows and sub-books included, newest update
     * first.
     */
    public List<NoteBook> getAllByUser() {
        final SQLiteDatabase db = database.getReadDatabase();
        final String whereClause =
                String.format("%s=?", "user_id");
        final String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid()};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null,
                whereClause,
                whereArgs,
                null, null, "update_time desc");
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Like getAllByUser but limited to one canSync value; rows marked deleted are not excluded.
     */
    public List<NoteBook> getByCanSync(int canSync) {
        final SQLiteDatabase db = database.getReadDatabase();
        final String whereClause =
                String.format("%s=? and %s=?", "user_id", "canSync");
        final String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), String.valueOf(canSync)};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null,
                whereClause,
                whereArgs,
                null, null, "update_time desc");
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Like getAllByUser but limited to one category; rows marked deleted are not excluded.
     */
    public List<NoteBook> getByCategory(int category) {
        final SQLiteDatabase db = database.getReadDatabase();
        final String whereClause =
                String.format("%s=? and %s=?", "user_id", "category");
        final String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), String.valueOf(category)};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null,
                whereClause,
                whereArgs,
                null, null, "update_time desc");
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Unlike getChildren, rows marked deleted are included and an empty pcid is matched as a
     * literal value.
     */
    public List<NoteBook> getByParent(String pcid) {
        final SQLiteDatabase db = database.getReadDatabase();
        final String whereClause =
                String.format("%s=? and %s=?", "user_id", "p_cid");
        final String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), pcid};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null,
                whereClause,
                whereArgs,
                null, null, "update_time desc");
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Direct children that are not marked deleted, ordered by the stored sort column instead of
     * update time.
     */
    public List<NoteBook> getSortedChildren(String pcid) {
        final SQLiteDatabase db = database.getReadDatabase();
        final String whereClause =
                String.format("%s=? and %s=? and %s!=?", "user_id", "p_cid", "edit_status");
        final String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), pcid, "2"};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null,
                whereClause,
                whereArgs,
                null, null, "sort asc");
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Adds the notes of the book and of every descendant from getChildBooks; a null book gives 0.
     * E.g. 2 notes in the book and 3 in a grandchild give 5.
     */
    public int countAllNotes(NoteBook noteBook) {
        int count = 0;
        if (noteBook == null) {
            return 0;
        }
        List<NoteBook> books = getChildBooks(noteBook.getCid());
        if (books == null) {
            books = new ArrayList<>();
        }
        books.add(noteBook);
        if (!books.isEmpty()) {
            for (NoteBook book : books) {
                count += countNotesInBook(book.getCid());
            }
        }
        return count;
    }

    /**
     * Root books of the current user, with rows marked deleted included only when containDel is
     * true.
     */
    public List<NoteBook> getBooks(boolean containDel) {
        return searchBooks(containDel, null);
    }

    /**
     * Only root books, with p_cid null or empty, are searched; a non-empty keyword adds a name
     * like %keyword% match, e.g. "work" matches "Homework".
     */
    public List<NoteBook> searchBooks(boolean containDel, String keywords) {
        final SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        if (containDel) {
            String whereClause;
            // These default arguments fit the clause without a keyword; the keyword branch
            // replaces clause and arguments together so the placeholder count matches.
            String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), ""};
            if (!TextUtils.isEmpty(keywords)) {
                whereClause = String.format("%s=? and (%s is null or %s=?) and %s like ?",
                        "user_id", "p_cid", "p_cid", "name");
                whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), "", "%" + keywords + "%"};
            } else {
                whereClause = String.format("%s=? and (%s is null or %s=?)",
                        "user_id", "p_cid", "p_cid");
            }

            cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                    null,
                    whereClause,
                    whereArgs,
                    null, null, "update_time desc");
        } else {
            String whereClause;
            String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(),
                    "2", ""};
            if (!TextUtils.isEmpty(keywords)) {
                whereClause = String.format("%s=? and %s!=? and (%s is null or %s=?) and %s like ?",
                        "user_id",
                        "edit_status", "p_cid", "p_cid", "name");
                whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(),
                        "2", "", "%" + keywords + "%"};
            } else {
                whereClause = String.format("%s=? and %s!=? and (%s is null or %s=?)",
                        "user_id",
                        "edit_status", "p_cid", "p_cid");
            }
            cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                    null,
                    whereClause,
                    whereArgs,
                    null, null, "update_time desc");
        }
        return query(cursor, FULL_MAPPER);
    }

    public List<NoteBook> getRootBooks() {
        // Passing null makes getBooksOfParent fall back to the root books, and the whole tree
        // below them is counted.
        return getTree(null);
    }

    // Loads the sub-books of a parent with each book's note count including its descendants.
    public List<NoteBook> getTree(String pcid) {
        // A book's count is its own notes plus each child's numCount, which already covers that
        // child's subtree: C with 1 note, B with 3 above C and A with 2 above B give C=1, B=4,
        // A=6.
        List<NoteBook> books = getBooksOfParent(pcid);
        if (books != null && !books.isEmpty()) {
            for (NoteBook book : books) {
                int count = countNotesInBook(book.getCid());
                List<NoteBook> children = getTree(book.getCid());
                if (children != null && !children.isEmpty()) {
                    for (NoteBook child : children) {
                        count += child.getNumCount();
                    }
                }
                book.setNumCount(count);
            }
        }
        return books;
    }

    public List<NoteBook> getBooksOfParent(String pcid) {
        return getChildren(pcid, null);
    }

    public List<NoteBook> getChildren(String pcid, String keywords) {
        // An empty parent id means the root level, which searchBooks answers with deleted rows
        // left out.
        if (TextUtils.isEmpty(pcid)) {
            return searchBooks(false, keywords);
        }
        final SQLiteDatabase db = database.getReadDatabase();
        String whereClause;
        // The keyword branch rebuilds the array with the like pattern appended, matching the extra
        // placeholder.
        String[] whereArgs = new String[] {"2", AccountManager.getInstance().getAccount().getUid(), pcid};
        if (!TextUtils.isEmpty(keywords)) {
            whereClause = "edit_status!=? and user_id=? and p_cid=?"
                    + " and " + "name" + " like ?";
            whereArgs = new String[] {"2", AccountManager.getInstance().getAccount().getUid(), pcid, "%" + keywords + "%"};
        } else {
            whereClause = "edit_status!=? and user_id=? and p_cid=?";
        }
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null,
                whereClause,
                whereArgs,
                null, null, "update_time desc");
        return query(cursor, FULL_MAPPER);
    }

    // Loads all descendants of a book, including deleted ones and those of other users.
    public List<NoteBook> getChildBooks(String noteBookCid) {
        final SQLiteDatabase db = database.getReadDatabase();
        String selection = "p_cid=?";
        String[] selectionArgs = new String[] {noteBookCid};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, selection, selectionArgs, null, null, null);

        List<NoteBook> result = query(cursor, FULL_MAPPER);
        if (!result.isEmpty()) {
            List<NoteBook> subList = new ArrayList<>();
            // Direct children come first, then each child's descendants in turn, e.g. A's children
            // B and C, then B's subtree, then C's subtree.
            for (NoteBook book : result) {
                List<NoteBook> books = getChildBooks(book.getCid());
                subList.addAll(books);
            }
            result.addAll(subList);
        }
        return result;
    }

    public List<NoteBook> getVisibleBooks(String pcid) {
        final SQLiteDatabase db = database.getReadDatabase();
        // subFolderCount counts every row whose p_cid is this book's id, with no status or user
        // filter. Categories 5 and 6 are hidden unless the category is null or p_cid is empty.
        String sql = "select t1.*,(select count(1) from note_book2 t2 " +
                "where t2.p_cid = t1.local_id) as subFolderCount " +
                "from note_book2 t1 where t1.edit_status !='2' " +
                "and t1.user_id=? and ((t1.category !='5' and t1.category !='6') or t1.category is null or t1.p_cid='')";
        String val1 = pcid;
        // An empty pcid selects root books whose p_cid is null or empty, so the second argument
        // becomes the empty string instead of the given value.
        if (TextUtils.isEmpty(pcid)) {
            sql = sql + " and (t1.p_cid is null or t1.p_cid=?)";
            val1 = "";
        } else {
            sql = sql + " and t1.p_cid=?";
        }
        sql = sql + " order by t1.sort";

        String[] params = new String[] {
                AccountManager.getInstance().getAccount().getUid(),
                val1};
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, params);
        return query(cursor, FULL_MAPPER);
    }

    public List<NoteBook> filterChildBooks(String pcid, String filterWorld) {
        // Filters every descendant from getChildBooks, so deleted books and other users' books can
        // be in the result; the test is a case-sensitive substring of the name, and filterWorld
        // must not be null once any name is non-empty.
        List<NoteBook> children = getChildBooks(pcid);
        if (children.isEmpty()) {
            return children;
        }
        List<NoteBook> results = new ArrayList<>();
        for (NoteBook book : children) {
            if (TextUtils.isEmpty(book.getName()) || !book.getName().contains(filterWorld)) {
                continue;
            }
            results.add(book);
        }
        return results;
    }

    public List<NoteBook> searchByCategory(int category, String keyword) {
        final SQLiteDatabase db = database.getReadDatabase();
        // An empty keyword returns a new empty list without querying; otherwise the keyword may
        // match the name or authorName.
        if (TextUtils.isEmpty(keyword)) {
            return new ArrayList<>();
        }
        String whereClause = String.format("%s=? and %s=?" + " and (%s like ? or %s like ?)",
                "user_id", "category", "name", "authorName");
        String[] whereArgs = new String[]{AccountManager.getInstance().getAccount().getUid(), category + "", "%" + keyword + "%", "%" + keyword + "%"};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null,
                whereClause,
                whereArgs,
                null, null, "update_time desc");
        return query(cursor, FULL_MAPPER);
    }

    public List<NoteBook> searchRoots(String keyword) {
        // A null parent adds no p_cid condition, so the name search covers books at every level.
        return queryBooks(keyword, null);
    }

    public List<NoteBook> queryBooks(String keyword, NoteBook parent) {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select t1.*,(select count(1) from note_book2 t2 " +
                "where t2.p_cid = t1.local_id) as subFolderCount " +
                "from note_book2 t1 where t1.edit_status!='2' " +
                "and t1.user_id=?");
        // Arguments are appended in the same order as the placeholders below: user id, then parent
        // id, then the like pattern.
        ArrayList<String> allList = new ArrayList<>();
        allList.add(AccountManager.getInstance().getAccount().getUid());
        if (parent != null) {
            sqlBuilder.append(" and t1.p_cid =?");
            allList.add(parent.getCid());
        }
        if (!TextUtils.isEmpty(keyword)) {
            sqlBuilder.append(" and t1.name like ?");
            allList.add("%" + keyword + "%");
        }
        sqlBuilder.append(" order by t1.sort");
        final SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlBuilder.toString(), allList.toArray(new String[0]));

        return query(cursor, FULL_MAPPER);
    }

    /**
     * Counts the current user's notes filed under the book, skipping edit_status 2 and 5;
     * max(update_time) is selected but not read.
     */
    public int countNotesInBook(String noteBookCid) {
        int count = 0;
        final SQLiteDatabase db = database.getReadDatabase();
        final String sql = String.format("select count(1),max(%s) from %s where %s = ? and %s != ? and %s != ? and %s = ?",
                "update_time",
                "note2", "notebook_local_id",
                "edit_status", "edit_status", "user_id");
        final String[] selectArgs = new String[]{noteBookCid, "2", "5", AccountManager.getInstance().getAccount().getUid()};
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectArgs);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public double getMaxSort(String pcode) {
        // Starts from 0, so a parent with no live children, or whose sorts are all zero or
        // negative, returns 0.
        double sort = 0;
        final SQLiteDatabase db = database.getReadDatabase();
        final String sql = String.format("select * from %s where %s = ? and %s != ? and %s = ?",
                "note_book2",
                "p_cid",
                "edit_status",
                "user_id");
        final String[] selectArgs = new String[]{pcode, "2", AccountManager.getInstance().getAccount().getUid()};
        // SORT_MAPPER is enough here because only the sort value is compared.
        List<NoteBook> items = query(NBSSQLiteInstrumentation.rawQuery(db, sql, selectArgs), SORT_MAPPER);
        if (items != null && !items.isEmpty()) {
            for (NoteBook s: items) {
                if (s.getSort() > sort) {
                    sort = s.getSort();
                }
            }
        }
        return sort;
    }

    public NoteBook getMaxSortBook(String pcode) {
        NoteBook item = null;
        // Returns null for an empty parent id, for no children, or when no child has a sort above
        // 0; on ties the first row with the highest sort wins because the comparison is strict.
        if (TextUtils.isEmpty(pcode)) {
            return null;
        }
        final SQLiteDatabase db = database.getReadDatabase();
        final String sql = String.format("select * from %s where %s = ? and %s != ? and %s = ?",
                "note_book2",
                "p_cid",
                "edit_status",
                "user_id");
        final String[] selectArgs = new String[]{pcode, "2", AccountManager.getInstance().getAccount().getUid()};
        List<NoteBook> items = query(NBSSQLiteInstrumentation.rawQuery(db, sql, selectArgs), FULL_MAPPER);
        if (items != null && !items.isEmpty()) {
            double sort = 0;
            for (NoteBook s: items) {
                if (s.getSort() > sort) {
                    sort = s.getSort();
                    item = s;
                }
            }
        }
        return item;
    }

    public NoteBook getByFriendGroup(String groupId) {
        final SQLiteDatabase db = database.getReadDatabase();
        // friends_groupid must equal the given id exactly, so a book whose column holds several
        // comma-separated ids is not found this way.
        final String whereClause = "friends_groupid=? and edit_status!=? and edit_status!=? and user_id=?";
        final String[] whereArgs = new String[]{groupId, "2", "4", AccountManager.getInstance().getAccount().getUid()};
        final Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                null,
                whereClause,
                whereArgs,
                null, null, null
        );
        return get(cursor, FULL_MAPPER);
    }

    public List<NoteBook> removeFriendGroup(String id) {
        final SQLiteDatabase db = database.getReadDatabase();
        String whereClause = "user_id=? and friends_groupid like ?";
        // The pattern %id,% finds books whose id list holds the id followed by a comma; replacing
        // "id," then drops it, e.g. "7,9," with id 9 becomes "7,".
        String[] whereArgs = new String[] {AccountManager.getInstance().getAccount().getUid(), "%" + id + ",%"};
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, whereClause, whereArgs, null, null, null);
        List<NoteBook> books = query(cursor, FULL_MAPPER);
        if (books != null && !books.isEmpty()) {
            for (NoteBook book : books) {
                String ids = book.getFriendsGroupIds();
                if (TextUtils.isEmpty(ids)) {
                    continue;
                }
                ids = ids.replace(id + ",", "");
                book.setFriendsGroupIds(ids);
                // Each changed book is saved through updateBook, so it is marked status 1 with a
                // new update time.
                updateBook(book);
            }
            return books;
        }
        // null, not an empty list, when no book matched.
        return null;
    }

    /**
     * Overwrites the whole row with edit_status 0 and the object's own update_time; returns true
     * when a row had the local id.
     */
    public final boolean updateExisting(NoteBook noteBook) {
        synchronized (this) {
            noteBook.setEditStatus(0);

            SQLiteDatabase db = database.getWriteDatabase();
            int ret = NBSSQLiteInstrumentation.update(db, getTableName(),
                    toContentValues(noteBook),
                    getLocalIdWhere(),
                    new String[]{noteBook.getCid()});
            return ret > 0;
        }
    }

    /**
     * Reads only local_id, p_cid and sort; every other field keeps its NoteBook default.
     */
    public static final RowMapper<NoteBook> SORT_MAPPER = new AbstractRowMapper<NoteBook>() {

        @Override
        public NoteBook mapRow(Cursor cursor) throws SQLiteException {
            NoteBook res = new NoteBook();
            res.setCid(getString(cursor, "local_id"));
            res.setPcid(getString(cursor, "p_cid"));
            double sort = 0;
            try {
                // Sort is stored as text, so it is parsed back; a null or unparsable value leaves
                // 0 and prints the stack trace.
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            res.setSort(sort);
            return res;
        }
    };

    /**
     * Fills every persisted field, plus the subFolderCount column that some queries compute, from
     * a note_book2 row.
     */
    public static final RowMapper<NoteBook> FULL_MAPPER = new AbstractRowMapper<NoteBook>() {

        @Override
        public NoteBook mapRow(Cursor cursor) throws SQLiteException {
            NoteBook res = new NoteBook();
            res.setCid(getString(cursor, "local_id"));
            res.setName(getString(cursor, "name"));
            res.setIntroduce(getString(cursor, "introduce"));
            res.setVersion(getInt(cursor, "version_code"));
            res.setEditStatus(getInt(cursor, "edit_status"));
            res.setOpenedState(getInt(cursor, "open"));
            res.setTop(getInt(cursor, "stick"));
            res.setFriendsGroupIds(getString(cursor, "friends_groupid"));
            res.setCircleGroupIds(getString(cursor, "circle_groupids"));
            res.setGroupInfos(getString(cursor, "group_infos"));
            res.setPcid(getString(cursor, "p_cid"));
            double sort = 0f;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            res.setSort(sort);
            res.setLevel(getInt(cursor, "level"));
            // A stored level below 1 is raised to 1, e.g. 0 becomes 1.
            if (res.getLevel() < 1) {
                res.setLevel(1);
            }
            // subFolderCount is a computed column selected only by getVisibleBooks and queryBooks.
            res.setSubNoteBookCount(getInt(cursor, "subFolderCount"));
            res.setCreateTime(getLong(cursor, "create_time"));
            res.setUpdateTime(getLong(cursor, "update_time"));
            res.setUsersGroupId(getString(cursor, "usersGroupId"));
            res.setDeptIds(getString(cursor, "deptIds"));
            res.setTag(getString(cursor, "tag"));
            res.setCanSync(getInt(cursor, "canSync"));
            res.setOperable(getInt(cursor, "operable"));
            res.setDisplayable(getInt(cursor, "displayable"));
            res.setLogo(getString(cursor, "logo"));
            res.setAuthorName(getString(cursor, "authorName"));
            res.setCategory(getInt(cursor, "category"));
            // The creator puid comes from the signed-in account at mapping time, not from the row.
            res.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
            return res;
        }
    };

    public final String getTableName() {
        return "note_book2";
    }

    /**
     * Takes one argument, the local id; getByLocalId appends a user_id condition to it.
     */
    public final String getLocalIdWhere() {
        return "local_id = ?";
    }

    /**
     * Two sorts count as equal when they differ by less than 10^-12, e.g. 1.0 and 1.0000000000001
     * match while 1.0 and 1.000000001 do not.
     */
    public static boolean isSameSort(double a, double b) {
        double c = Math.abs(b-a);
        double b1 = Math.pow(10.0d, -12.0d);
        return c < b1;
    }

    // Pinned books first, then by ascending sort (unsorted last), then newest update first.
    public static Comparator<NoteBook> SORT_COMPARATOR = new Comparator<NoteBook>() {
        @Override
        public int compare(NoteBook o1, NoteBook o2) {
            // The higher top value sorts first: top 1 against top 0 gives -compare(1,0) = -1.
            if (o1.getTop() != o2.getTop()) {
                return -Integer.compare(o1.getTop(), o2.getTop());
            }
            // Doubles are compared exactly here; 0 against 0.5 returns 1, and 0.5 against 1.5
            // returns -1.
            if (o1.getSort() != o2.getSort()) {
                if (o1.getSort() == 0) {
                    return 1;
                }
                if (o2.getSort() == 0) {
                    return -1;
                }
                return o1.getSort() < o2.getSort() ? -1 : 1;
            }
            // Only books equal on top and sort reach this step; equal times give 0.
            if (o1.getUpdateTime() != o2.getUpdateTime()) {
                return o1.getUpdateTime() > o2.getUpdateTime() ? -1:1;
            }
            return 0;
        }
    };

    /**
     * Maps every stored column; user_id always comes from the signed-in account, so any write
     * through these values sets the row's owner to that user.
     */
    public final ContentValues toContentValues(NoteBook noteBook) {
        ContentValues values = new ContentValues();
        values.put("name", noteBook.getName());
        values.put("introduce", noteBook.getIntroduce());
        values.put("local_id", noteBook.getCid());
        values.put("version_code", noteBook.getVersion());
        values.put("edit_status", noteBook.getEditStatus());
        values.put("open", noteBook.getOpenedState());
        values.put("friends_groupid", noteBook.getFriendsGroupIds());
        values.put("circle_groupids", noteBook.getCircleGroupIds());
        values.put("group_infos", noteBook.getGroupInfos());
        values.put("stick", noteBook.getTop());
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        // The same string form that both mappers parse back.
        values.put("sort", String.valueOf(noteBook.getSort()));
        values.put("create_time", noteBook.getCreateTime());
        values.put("update_time", noteBook.getUpdateTime());
        values.put("usersGroupId", noteBook.getUsersGroupId());
        values.put("deptIds", noteBook.getDeptIds());
        values.put("p_cid", noteBook.getPcid());
        values.put("tag", noteBook.getTag());
        values.put("canSync", noteBook.getCanSync());
        values.put("operable", noteBook.getOperable());
        values.put("displayable", noteBook.getDisplayable());
        values.put("logo", noteBook.getLogo());
        final String authorName = noteBook.getAuthorName();
        values.put("authorName", authorName);
        values.put("category", noteBook.getCategory());
        return values;
    }

    /**
     * Leaves out name, local_id, version_code, stick, create_time, canSync and authorName, so an
     * update with these values keeps those columns unchanged.
     */
    public final ContentValues toContentValuesPartial(NoteBook noteBook) {
        ContentValues values = new ContentValues();
        values.put("introduce", noteBook.getIntroduce());
        values.put("edit_status", noteBook.getEditStatus());
        values.put("open", noteBook.getOpenedState());
        values.put("friends_groupid", noteBook.getFriendsGroupIds());
        values.put("circle_groupids", noteBook.getCircleGroupIds());
        values.put("group_infos", noteBook.getGroupInfos());
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        values.put("sort", String.valueOf(noteBook.getSort()));
        values.put("update_time", noteBook.getUpdateTime());
        values.put("usersGroupId", noteBook.getUsersGroupId());
        values.put("deptIds", noteBook.getDeptIds());
        values.put("p_cid", noteBook.getPcid());
        values.put("tag", noteBook.getTag());
        values.put("operable", noteBook.getOperable());
        values.put("logo", noteBook.getLogo());
        values.put("displayable", noteBook.getDisplayable());
        values.put("category", noteBook.getCategory());
        return values;
    }

    /**
     * Holds only edit_status, so a write with these values leaves all other columns as they were.
     */
    public final ContentValues statusContentValues(NoteBook c) {
        ContentValues values = new ContentValues();
        values.put("edit_status", c.getEditStatus());
        return values;
    }
}
