/*
 * Stores OPDS library entries in the libraries table, keyed by the uuid column, through a
 * SQLiteDatabase that an OpdsDbHelper opens in the constructor. Each data method first checks that
 * the database is still open and otherwise returns a failure value (false, null, zero or an empty
 * list), so after close() the object stays callable but inert. When the database is an
 * SQLiteDatabase, each statement is routed through the NBSSQLiteInstrumentation wrapper.
 * saveLibrary chains exists with updateLibrary or insertLibrary to give an upsert by uuid, because
 * the schema declares no unique key.
 */
package opds.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.android.log.LogFacade;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LibraryDao {

    /**
     * Log tag for the insert and delete messages below.
     */
    public final String TAG = LibraryDao.class.getSimpleName();

    /**
     * The connection used by every method; it belongs to dbHelper and is closed through it, not
     * directly.
     */
    public SQLiteDatabase database;
    public OpdsDbHelper dbHelper;

    /**
     * Each LibraryDao builds its own helper and so its own connection to the same database file;
     * getWritableDatabase inside openDatabase may create or upgrade the schema before the
     * constructor returns.
     */
    public LibraryDao(Context context) {
        dbHelper = new OpdsDbHelper(context);
        try {
            database = dbHelper.openDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the helper closes database, after which every method takes its not-open early
     * return; this class has no way to reopen.
     */
    public void close() {
        if (!database.isOpen()) {
            return;
        }
        dbHelper.close();
    }

    /**
     * 插入书库
     *
     * @param library 书库信息
     * @return 是否插入成功
     */
    public boolean insertLibrary(OpdsLibraryInfo library) {
        if (!database.isOpen()) {
            return false;
        }

        // uuid and morder are written only on insert, because the update methods leave them
        // untouched; the search column is never set here, so it stays NULL.
        ContentValues cv = new ContentValues();
        cv.put(OpdsDbContract.LibraryTable.COLUMN_TITLE, library.getTitle());
        cv.put(OpdsDbContract.LibraryTable.COLUMN_SUMMARY, library.getSummary());
        cv.put(OpdsDbContract.LibraryTable.COLUMN_MAIN, library.getMainUrl());
        cv.put(OpdsDbContract.LibraryTable.COLUMN_UUID, library.getUuid());
        cv.put(OpdsDbContract.LibraryTable.COLUMN_SEARCH_URL, library.getSearchUrl());
        cv.put(OpdsDbContract.LibraryTable.COLUMN_MORDER, library.getOrder());

        int id;
        // insert returns the new rowid, or -1 on failure, and rowids start at 1, so id > 0 means a
        // row was added; the long is narrowed to int before that test.
        if (database instanceof SQLiteDatabase) {
            id = (int) NBSSQLiteInstrumentation.insert(database, OpdsDbContract.LibraryTable.TABLE_NAME, null, cv);
        } else {
            id = (int) database.insert(OpdsDbContract.LibraryTable.TABLE_NAME, null, cv);
        }
        LogFacade.createWriter().i(TAG, "sqlite library insert " + id);
        return id > 0;
    }

    /**
     * 更新书库信息
     *
     * @param library 书库信息
     * @return 是否更新成功
     */
    public boolean updateLibrary(OpdsLibraryInfo library) {
        if (!database.isOpen()) {
            return false;
        }

        // morder and uuid are left out, so an update keeps the stored order and the row key.
        ContentValues cv = new ContentValues();
        cv.put(OpdsDbContract.LibraryTable.COLUMN_TITLE, library.getTitle());
        cv.put(OpdsDbContract.LibraryTable.COLUMN_SUMMARY, library.getSummary());
        cv.put(OpdsDbContract.LibraryTable.COLUMN_MAIN, library.getMainUrl());
        cv.put(OpdsDbContract.LibraryTable.COLUMN_SEARCH_URL, library.getSearchUrl());

        // The uuid selects the rows; with no unique key in the schema every row sharing it is
        // updated and ret counts them. Zero matches gives false, not an insert.
        String[] whereArgs = new String[]{library.getUuid()};
        int ret;
        if (database instanceof SQLiteDatabase) {
            ret = NBSSQLiteInstrumentation.update(database, OpdsDbContract.LibraryTable.TABLE_NAME, cv, OpdsDbContract.LibraryTable.COLUMN_UUID + " = ?", whereArgs);
        } else {
            ret = database.update(OpdsDbContract.LibraryTable.TABLE_NAME, cv, OpdsDbContract.LibraryTable.COLUMN_UUID + " = ?", whereArgs);
        }
        return ret > 0;
    }

    /**
     * 只更新书库名称
     *
     * @param library 书库信息
     * @return 是否更新成功
     */
    public boolean updateLibraryTitle(OpdsLibraryInfo library) {
        if (!database.isOpen()) {
            return false;
        }
        // Only title is set, so summary, main URL and search URL keep their stored values.
        ContentValues cv = new ContentValues();
        cv.put(OpdsDbContract.LibraryTable.COLUMN_TITLE, library.getTitle());

        String[] whereArgs = new String[]{library.getUuid()};
        int ret;
        if (database instanceof SQLiteDatabase) {
            ret = NBSSQLiteInstrumentation.update(database, OpdsDbContract.LibraryTable.TABLE_NAME, cv,
                    OpdsDbContract.LibraryTable.COLUMN_UUID + " = ?",
                    whereArgs);
        } else {
            ret = database.update(OpdsDbContract.LibraryTable.TABLE_NAME, cv,
                    OpdsDbContract.LibraryTable.COLUMN_UUID + " = ?",
                    whereArgs);
        }
        return ret > 0;
    }

    /**
     * 删除书库
     *
     * @param uuid 书库uuid
     */
    public boolean deleteLibrary(String uuid) {
        if (!database.isOpen()) {
            return false;
        }
        // Removes every row with this uuid; false means none matched.
        String whereClause = OpdsDbContract.LibraryTable.COLUMN_UUID + " = ?";
        String[] whereArgs = {uuid};

        int ret;
        if (database instanceof SQLiteDatabase) {
            ret = NBSSQLiteInstrumentation.delete(database, OpdsDbContract.LibraryTable.TABLE_NAME, whereClause, whereArgs);
        } else {
            ret = database.delete(OpdsDbContract.LibraryTable.TABLE_NAME, whereClause, whereArgs);
        }
        LogFacade.createWriter().i(TAG, "sqlite library delete " + ret);
        return ret > 0;
    }

    /**
     * 删除所有书库
     *
     * @return 是否删除成功
     */
    public boolean deleteAll() {
        if (!database.isOpen()) {
            return false;
        }

        int ret;
        if (database instanceof SQLiteDatabase) {
            // A null where clause deletes all rows and returns how many, so an already empty table
            // yields false although nothing failed.
            ret = NBSSQLiteInstrumentation.delete(database, OpdsDbContract.LibraryTable.TABLE_NAME, null, null);
        } else {
            ret = database.delete(OpdsDbContract.LibraryTable.TABLE_NAME, null, null);
        }
        return ret > 0;
    }

    /**
     * 判断书库是否存在
     *
     * @return 是否存在
     */
    public boolean exists(String uuid) {
        if (!database.isOpen()) {
            return false;
        }
        String[] selectionArgs = new String[]{uuid};
        Cursor c;
        if (database instanceof SQLiteDatabase) {
            // The literal uuid matches LibraryTable.COLUMN_UUID; any positive count, duplicates
            // included, means the library exists.
            c = NBSSQLiteInstrumentation.query(database, OpdsDbContract.LibraryTable.TABLE_NAME, null, "uuid = ?", selectionArgs, null, null, null);
        } else {
            c = database.query(OpdsDbContract.LibraryTable.TABLE_NAME, null, "uuid = ?", selectionArgs, null, null, null);
        }
        if (c == null) {
            return false;
        }
        int size = c.getCount();
        c.close();
        return size > 0;
    }

    public OpdsLibraryInfo getLibrary(String uuid) {
        if (!database.isOpen()) {
            return null;
        }
        String selection = OpdsDbContract.LibraryTable.COLUMN_UUID + " = ?";
        // String.valueOf turns a null uuid into the text "null", which matches only a row whose
        // uuid holds that text.
        String selectionArgs[] = {String.valueOf(uuid)};
        Cursor c;
        if (database instanceof SQLiteDatabase) {
            c = NBSSQLiteInstrumentation.query(database, OpdsDbContract.LibraryTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        } else {
            c = database.query(OpdsDbContract.LibraryTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        }
        if (c == null) {
            return null;
        }
        // No match returns null, the same value a closed database gives.
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        OpdsLibraryInfo library = new OpdsLibraryInfo();
        // Only the first matching row is read; morder is not read back, so the returned object's
        // order is not filled from the table.
        if (c.moveToFirst()) {
            library.setUuid(c.getString(c.getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_UUID)));
            library.setTitle(c.getString(c.getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_TITLE)));
            library.setSummary(c.getString(c.getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_SUMMARY)));
            library.setMainUrl(c.getString(c.getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_MAIN)));
            library.setSearchUrl(c.getString(c.getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_SEARCH_URL)));
        }
        c.close();
        return library;
    }

    public List<OpdsLibraryInfo> getAllLibraries() {
        // The list is created before the open check so that every early return hands back an empty
        // list, never null.
        List<OpdsLibraryInfo> libraries = new ArrayList<OpdsLibraryInfo>();

        if (!database.isOpen()) {
            return libraries;
        }

        Cursor c;
        if (database instanceof SQLiteDatabase) {
            // morder is declared text, so the descending sort compares values as text: a stored
            // "9" comes before "10".
            c = NBSSQLiteInstrumentation.query(database, OpdsDbContract.LibraryTable.TABLE_NAME, null, null, null, null, null, " morder DESC");
        } else {
            c = database.query(OpdsDbContract.LibraryTable.TABLE_NAME, null, null, null, null, null, " morder DESC");
        }
        if (c == null) {
            return libraries;
        }
        if (c.getCount() == 0) {
            c.close();
            return libraries;
        }

        // Starting before the first row, moveToNext visits every row in sort order; each becomes a
        // new OpdsLibraryInfo with the same five fields getLibrary reads.
        while (c.moveToNext()) {
            OpdsLibraryInfo library = new OpdsLibraryInfo();
            library.setUuid(c.getString(c
                    .getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_UUID)));
            library.setTitle(c.getString(c
                    .getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_TITLE)));
            library.setSummary(c.getString(c
                    .getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_SUMMARY)));
            library.setMainUrl(c.getString(c
                    .getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_MAIN)));
            library.setSearchUrl(c.getString(c
                    .getColumnIndex(OpdsDbContract.LibraryTable.COLUMN_SEARCH_URL)));
            libraries.add(library);
        }
        c.close();
        return libraries;
    }

    /**
     * Upsert by uuid: an existing uuid updates title, summary and URLs and keeps morder as stored;
     * a new uuid inserts all fields. The check and the write are separate statements with no
     * transaction around them.
     */
    public boolean saveLibrary(OpdsLibraryInfo libraryInfo) {
        if (exists(libraryInfo.getUuid())) {
            return updateLibrary(libraryInfo);
        }
        return insertLibrary(libraryInfo);
    }

    /**
     * Counts by running an unfiltered query over every column and reading the cursor's row count;
     * a closed database or null cursor gives 0.
     */
    public int getCount() {
        if (!database.isOpen()) {
            return 0;
        }

        Cursor c;
        if (database instanceof SQLiteDatabase) {
            c = NBSSQLiteInstrumentation.query(database, OpdsDbContract.LibraryTable.TABLE_NAME, null, null, null, null, null, null);
        } else {
            c = database.query(OpdsDbContract.LibraryTable.TABLE_NAME, null, null, null, null, null, null);
        }
        if (c == null) {
            return 0;
        }
        int count = c.getCount();
        c.close();
        return count;
    }
}
