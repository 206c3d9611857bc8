/*
 * Keeps file paths in the zipdata table of the database opened by ZipDbHelper, so callers can
 * insert a path, look it up and delete it. Every instance shares the one helper from
 * ZipDbHelper.getInstance, so close() closes the shared helper's open database for all of its
 * users.
 */
package app.db3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ZipDataStore {
    public ZipDbHelper helper;

    public ZipDataStore(Context context) {
        helper = ZipDbHelper.getInstance(context);
    }

    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    public int deleteByPath(String filePath) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return NBSSQLiteInstrumentation.delete(db, "zipdata", "filepath=?", new String[]{filePath});
    }

    /**
     * Returns the stored path equal to filePath, or null when no row matches; if duplicate rows
     * exist, the loop keeps the last one, which is the same string.
     */
    public String findFilePath(String filePath) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "select filepath from zipdata where filepath=?", new String[]{filePath});
        String path = null;
        while (cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return path;
    }

    /**
     * Repeated inserts of one path add duplicate rows, because the table has no unique constraint
     * on filepath.
     */
    public void insertPath(String filePath) {
        SQLiteDatabase db = helper.getReadableDatabase();
        NBSSQLiteInstrumentation.execSQL(db, "insert into zipdata(filepath) values(?)", new Object[]{filePath});
    }
}
