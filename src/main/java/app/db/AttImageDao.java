/*
 * Reads and writes image attachment rows in imageAttTable, keyed by reminder, through the SQLite
 * database of a ReminderDbHelper that each DAO creates for itself. Every method opens the
 * database, runs one statement and closes it again, so calls share no open connection and can be
 * made in any order. insertAll just repeats insert for each element.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.reminder.ReminderDbHelper;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AttImageDao {

    /**
     * Source of database connections; each method gets one here and closes it before returning.
     */
    public ReminderDbHelper helper;

    public Context context;

    public AttImageDao(Context context) {
        helper = new ReminderDbHelper(context);
        this.context = context;
    }


    /**
     * Removes the row whose imageId matches; the id is bound as a string argument, and no match is
     * not an error.
     */
    public void deleteByImageId(int imageId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "imageAttTable";
        String whereClause = "imageId = ?";
        String[] whereArgs = {imageId + ""};
        db.delete(table, whereClause, whereArgs);
        db.close();
    }

    /**
     * Removes every attachment row of the given reminder; zero matching rows simply deletes
     * nothing.
     */
    public void deleteByReminderId(int reminderId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "imageAttTable";
        String whereClause = "reminderId = ?";
        String[] whereArgs = {reminderId + ""};
        db.delete(table, whereClause, whereArgs);
        db.close();
    }

    /**
     * Inserts a row without imageId, so the database assigns the key, and returns the new row id
     * narrowed to int, or -1 when SQLiteDatabase.insert reports failure.
     */
    public int insert(AttImage attImage) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "imageAttTable";
        String nullColumnHack = null;
        ContentValues values = new ContentValues();
        values.put("reminderId", attImage.getReminderId());
        values.put("position", attImage.getPosition());
        values.put("localUrl", attImage.getLocalUrl());
        values.put("romoteUrl", attImage.getRomoteUrl());
        Long id = db.insert(table, nullColumnHack, values);
        db.close();
        return new Long(id).intValue();
    }

    public void insertAll(List<AttImage> images) {
        // Null or empty lists are ignored; each element opens and closes its own connection, and
        // the generated ids are discarded.
        if (null != images && images.size() > 0) {
            for (AttImage img : images) {
                insert(img);
            }
        }
    }

    /**
     * Returns the reminder's images in table order, or null rather than an empty list when no row
     * matches, so callers must check for null.
     */
    public List<AttImage> queryByReminderId(int reminderId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "imageAttTable";
        String[] columns = {"imageId", "reminderId", "position", "localUrl", "romoteUrl"};
        String selection = "reminderId = ?";
        String[] selectionArgs = new String[]{reminderId + ""};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = NBSSQLiteInstrumentation.query(
                db, table, columns, selection, selectionArgs, groupBy, having, orderBy
        );

        // The list is created only when the cursor has rows, so add in the loop always has a list
        // and no match yields null.
        List<AttImage> attImages = cursor.getCount() > 0 ? new ArrayList<AttImage>() : null;
        while (cursor.moveToNext()) {
            int imageId = cursor.getInt(cursor.getColumnIndex("imageId"));
            int rmdId = cursor.getInt(cursor.getColumnIndex("reminderId"));
            int position = cursor.getInt(cursor.getColumnIndex("position"));
            String localUrl = cursor.getString(cursor.getColumnIndex("localUrl"));
            String romoteUrl = cursor.getString(cursor.getColumnIndex("romoteUrl"));

            AttImage attImage = new AttImage(imageId, rmdId, position, localUrl, romoteUrl);
            attImages.add(attImage);
        }
        // The cursor is closed before the database it came from.
        cursor.close();
        db.close();
        return attImages;
    }

    /**
     * Runs the same insert as insert and returns the same row id; it never updates an existing
     * row, since imageId is not written.
     */
    public int save(AttImage attImage) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "imageAttTable";
        String nullColumnHack = null;
        ContentValues values = new ContentValues();
        values.put("reminderId", attImage.getReminderId());
        values.put("position", attImage.getPosition());
        values.put("localUrl", attImage.getLocalUrl());
        values.put("romoteUrl", attImage.getRomoteUrl());
        Long id = db.insert(table, nullColumnHack, values);
        db.close();
        return new Long(id).intValue();
    }
}
