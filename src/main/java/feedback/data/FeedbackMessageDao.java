/*
 * Reads and writes feedback message rows through a FeedbackDbHelper owned by each DAO instance.
 * Both query methods copy every column of a cursor row onto a FeedbackMessage through its setters,
 * then close the cursor. insertMessage skips a message whose positive id is already stored, and
 * updateMessage rewrites every column of the row found by the local _id. The queries catch and
 * print any exception, giving an empty or partial list or null; insert and update let exceptions
 * reach the caller. updateMessage needs the local _id that a query or insert produced.
 */
package feedback.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.feedback.FeedbackMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 小马聊天存储库操作类
 *
 */
@NBSInstrumented
public class FeedbackMessageDao {

    /**
     * Each DAO creates its own helper; the database is opened lazily on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public FeedbackDbHelper dbHelper;

    public FeedbackMessageDao(Context context) {
        dbHelper = new FeedbackDbHelper(context);
    }

    /**
     * Returns one school's and one owner's messages together with the hint row, oldest first by
     * local _id, as an empty list when nothing matches.
     */
    public List<FeedbackMessage> queryMessages(String schoolId, String uId) {
        List<FeedbackMessage> messages = new ArrayList<>();
        String[] projection = FeedbackContract.MessageColumns.ALL_COLUMNS;

        // 条件
        String selection = FeedbackContract.MessageColumns.COLUMN_SCHOOL_ID + " = ?" + " AND " +
                FeedbackContract.MessageColumns.COLUMN_OWNER + " = ?" + " OR " +
                FeedbackContract.MessageColumns.COLUMN_ID + " = -1 ";
        // AND binds tighter than OR, so the condition is (school_id = ? AND owner = ?) OR id = -1.
        // Example: schoolId "5" and uId "u1" return rows with school_id 5 and owner u1, plus the
        // seeded hint row whatever its school or owner. A null schoolId becomes the string "null"
        // through the concatenation.
        String[] selectionArgs = {"" + schoolId, uId};

        Cursor cursor = null;
        try {
            // Failures from here on, including opening the database, are caught below, so the
            // caller gets the rows mapped before the failure instead of an exception.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(db, FeedbackContract.TABLE_NAME, projection, selection,
                        selectionArgs, null, null, FeedbackContract.MessageColumns._ID + " ASC");
            } else {
                cursor = db.query(
                        FeedbackContract.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        FeedbackContract.MessageColumns._ID + " ASC"
                );
            }
            // Column indexes are looked up by name on each row; every name is present because the
            // projection is ALL_COLUMNS.
            while (cursor.moveToNext()) {
                FeedbackMessage message = new FeedbackMessage();
                message.set_id(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns._ID)));
                message.setId(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_ID)));
                message.setMessageType(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_MESSAGE_TYPE)));
                message.setMediaType(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_MEDIA_TYPE)));
                message.setContent(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_CONTENT)));
                message.setImageUrl(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_IMAGE_URL)));
                message.setImageName(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_IMAGE_NAME)));
                message.setOwner(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_OWNER)));
                // school_id is an INTEGER column but is read as a string, so SQLite's conversion
                // turns a stored 5 into "5".
                message.setSchoolId(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_SCHOOL_ID)));
                message.setTime(cursor.getLong(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_TIME)));
                message.setState(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_STATE)));
                message.setSign(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_SIGN)));
                message.setInfo(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_INFO)));
                messages.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path; the database itself stays open and cached in the
            // helper.
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Looks up by the message id column, not by the local _id, and returns the first matching row
     * or null when none matches or the query fails. With no ordering, which row comes first when
     * several share an id is left to SQLite. An id of -1 finds the seeded hint row.
     */
    public FeedbackMessage queryMessageById(int id) {
        String[] projection = FeedbackContract.MessageColumns.ALL_COLUMNS;

        String selection = FeedbackContract.MessageColumns.COLUMN_ID + " = ? ";
        String[] selectionArgs = {"" + id};

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(db, FeedbackContract.TABLE_NAME, projection, selection,
                        selectionArgs, null, null, null);
            } else {
                cursor = db.query(
                        FeedbackContract.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null
                );
            }
            if (cursor.moveToNext()) {
                FeedbackMessage message = new FeedbackMessage();
                message.set_id(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns._ID)));
                message.setId(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_ID)));
                message.setMessageType(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_MESSAGE_TYPE)));
                message.setMediaType(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_MEDIA_TYPE)));
                message.setContent(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_CONTENT)));
                message.setImageUrl(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_IMAGE_URL)));
                message.setImageName(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_IMAGE_NAME)));
                message.setOwner(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_OWNER)));
                message.setSchoolId(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_SCHOOL_ID)));
                message.setTime(cursor.getLong(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_TIME)));
                message.setState(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_STATE)));
                message.setSign(cursor.getInt(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_SIGN)));
                message.setInfo(cursor.getString(cursor.getColumnIndex(FeedbackContract.MessageColumns.COLUMN_INFO)));
                // Returning from inside try still runs the finally block, so the cursor is closed
                // here too.
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the new row's _id, 0 when message is null or already stored, and -1 when SQLite
     * rejects the insert, since insert reports failure as -1.
     */
    public int insertMessage(FeedbackMessage message) {
        if (message == null) {
            return 0;
        }
        // Only positive ids are checked for duplicates; ids of 0 or below are inserted every time,
        // so several such rows can build up. Example: inserting id 42 twice stores one row, and
        // the second call returns 0.
        if (message.getId() > 0) {
            // 判断是否重复
            FeedbackMessage msg = queryMessageById(message.getId());
            if (msg != null) {
                return 0;
            }
        }

        ContentValues values = new ContentValues();
        values.put(FeedbackContract.MessageColumns.COLUMN_ID, message.getId());
        values.put(FeedbackContract.MessageColumns.COLUMN_MESSAGE_TYPE, message.getMessageType());
        values.put(FeedbackContract.MessageColumns.COLUMN_MEDIA_TYPE, message.getMediaType());
        values.put(FeedbackContract.MessageColumns.COLUMN_CONTENT, message.getContent());
        values.put(FeedbackContract.MessageColumns.COLUMN_IMAGE_URL, message.getImageUrl());
        values.put(FeedbackContract.MessageColumns.COLUMN_IMAGE_NAME, message.getImageName());
        values.put(FeedbackContract.MessageColumns.COLUMN_OWNER, message.getOwner());
        values.put(FeedbackContract.MessageColumns.COLUMN_SCHOOL_ID, message.getSchoolId());
        values.put(FeedbackContract.MessageColumns.COLUMN_TIME, message.getTime());
        values.put(FeedbackContract.MessageColumns.COLUMN_STATE, message.getState());
        values.put(FeedbackContract.MessageColumns.COLUMN_SIGN, message.getSign());
        values.put(FeedbackContract.MessageColumns.COLUMN_INFO, message.getInfo());
        // The check above and this insert are separate steps with no transaction between them.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long newRowId;
        if (db instanceof SQLiteDatabase) {
            newRowId = NBSSQLiteInstrumentation.insert(db,
                    FeedbackContract.TABLE_NAME,
                    FeedbackContract.MessageColumns.COLUMN_ID,
                    values);
        } else {
            newRowId = db.insert(
                    FeedbackContract.TABLE_NAME,
                    FeedbackContract.MessageColumns.COLUMN_ID,
                    values);
        }
        return (int) newRowId;
    }

    /**
     * Finds the row by local _id, so message must carry the _id set by a query or returned by
     * insertMessage. Returns the number of rows changed, 0 when that _id no longer exists. Every
     * column is overwritten, so null fields on message clear the stored values.
     */
    public int updateMessage(FeedbackMessage message) {
        ContentValues values = new ContentValues();
        values.put(FeedbackContract.MessageColumns.COLUMN_ID, message.getId());
        values.put(FeedbackContract.MessageColumns.COLUMN_MESSAGE_TYPE, message.getMessageType());
        values.put(FeedbackContract.MessageColumns.COLUMN_MEDIA_TYPE, message.getMediaType());
        values.put(FeedbackContract.MessageColumns.COLUMN_CONTENT, message.getContent());
        values.put(FeedbackContract.MessageColumns.COLUMN_IMAGE_URL, message.getImageUrl());
        values.put(FeedbackContract.MessageColumns.COLUMN_IMAGE_NAME, message.getImageName());
        values.put(FeedbackContract.MessageColumns.COLUMN_OWNER, message.getOwner());
        values.put(FeedbackContract.MessageColumns.COLUMN_SCHOOL_ID, message.getSchoolId());
        values.put(FeedbackContract.MessageColumns.COLUMN_TIME, message.getTime());
        values.put(FeedbackContract.MessageColumns.COLUMN_STATE, message.getState());
        values.put(FeedbackContract.MessageColumns.COLUMN_SIGN, message.getSign());
        values.put(FeedbackContract.MessageColumns.COLUMN_INFO, message.getInfo());

        String selection = FeedbackContract.MessageColumns._ID + " = ?";
        // The _id is bound as text; SQLite converts it to compare with the integer key.
        String[] selectionArgs = {"" + message.get_id()};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        if (db instanceof SQLiteDatabase) {
            count = NBSSQLiteInstrumentation.update(db,
                    FeedbackContract.TABLE_NAME,
                    values,
                    selection,
                    selectionArgs);
        } else {
            count = db.update(
                    FeedbackContract.TABLE_NAME,
                    values,
                    selection,
                    selectionArgs);
        }
        return count;
    }
}
