/*
 * Keeps bookmarks in one SQLite table keyed by bookmark id, read back newest first and removed
 * either one at a time or for a whole account (puid). SQLiteOpenHelper opens the database on first
 * use and creates the table then, at schema version 1.
 */
package app.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's store of learning bookmarks (course chapters kept for offline reading), per
 * account.
 */
public class BookmarkDatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "learning_bookmark.db";
    public static final String TABLE = "bookmark";

    public BookmarkDatabaseHelper(Context context) {
        // Schema version 1; a database already at this version skips onCreate when it is opened.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so the table holds each bookmark id at most once.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, puid TEXT, type INTEGER, courseId TEXT,"
                + " courseName TEXT, chapterName TEXT, chapterUrl TEXT, specialUrl TEXT, jsonInfo TEXT,"
                + " attach TEXT, insertTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Bookmark> getAllBookmarks() {
        List<Bookmark> list = new ArrayList<>();
        // Sorted by insertTime descending so the newest bookmark comes first; try-with-resources
        // closes the cursor even when a column lookup throws.
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "insertTime DESC")) {
            while (c.moveToNext()) {
                Bookmark b = new Bookmark();
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column
                // rather than reading index -1.
                b.setId(c.getString(c.getColumnIndexOrThrow("id")));
                b.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                b.setCourseId(c.getString(c.getColumnIndexOrThrow("courseId")));
                b.setCourseName(c.getString(c.getColumnIndexOrThrow("courseName")));
                b.setChapterName(c.getString(c.getColumnIndexOrThrow("chapterName")));
                b.setChapterUrl(c.getString(c.getColumnIndexOrThrow("chapterUrl")));
                b.setSpecialUrl(c.getString(c.getColumnIndexOrThrow("specialUrl")));
                b.setJsonInfo(c.getString(c.getColumnIndexOrThrow("jsonInfo")));
                b.setAttach(c.getString(c.getColumnIndexOrThrow("attach")));
                b.setInsertTime(c.getLong(c.getColumnIndexOrThrow("insertTime")));
                list.add(b);
            }
        }
        return list;
    }

    public int deleteBookmarkById(String id) {
        // Returns the number of rows deleted: 0 when no bookmark has this id, at most 1 since id
        // is the primary key.
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public int deleteByPuid(String puid) {
        // Removes every bookmark of one account and returns how many went, 0 when it had none.
        return getWritableDatabase().delete(TABLE, "puid = ?", new String[]{puid});
    }
}
