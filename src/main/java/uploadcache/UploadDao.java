/*
 * Reads and writes UploadFileInfo records in the upload table, keyed by the uid column. A single
 * process-wide instance takes the database from DbHelper's singleton on each call; the delete,
 * insert, existence and findByUid methods are synchronized on the DAO, while findByType, listByUid
 * and readRow are not. Each query method first checks that the database is open and returns false
 * or null if it is not, and rows are mapped back to objects by readRow.
 */
package uploadcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.upload.entity.UploadFileInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UploadDao {

    public UploadDao(Context context) {
        // DbHelper.getInstance opens the database, so building the DAO can create or upgrade the
        // schema.
        this.dbHelper = DbHelper.getInstance(context);
    }

    public static UploadDao instance;

    public static synchronized UploadDao getInstance(Context context) {
        if (null == instance) {
            // The application context is passed on; later calls return the first instance
            // regardless of context.
            instance = new UploadDao(context.getApplicationContext());
        }
        return instance;
    }

    public DbHelper dbHelper;

    public void close() {
    }


    /**
     * The check and the insert run under one lock, so two threads cannot both insert the same uid.
     */
    public synchronized void saveIfAbsent(UploadFileInfo uploadFile) {
        // existsByUid and insert are synchronized on the same object, and the monitor is
        // reentrant, so the nested calls do not block.
        if (!existsByUid(uploadFile.getUpid())) {
            insert(uploadFile);
        }
    }


    public synchronized boolean deleteByUid(String uid) {
        boolean res = false;
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;

        // Removes every row with this uid; true when at least one row went.
        int effect = NBSSQLiteInstrumentation.delete(db, UploadCacheContract.UploadTable.TABLE_NAME, "uid = ?", new String[]{uid});
        if (effect > 0) {
            res = true;
        }
        return res;
    }

    public synchronized boolean deleteAll() {
        boolean res = false;
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        // A null where clause deletes all rows; an already empty table returns false.
        int effect = NBSSQLiteInstrumentation.delete(db, UploadCacheContract.UploadTable.TABLE_NAME, null, null);
        if (effect > 0) {
            res = true;
        }

        return res;
    }

    public synchronized boolean existsByUid(String uid) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return false;
        Cursor cur = null;
        try {
            // String.valueOf turns a null uid into the text "null", so that literal is what gets
            // matched.
            cur = NBSSQLiteInstrumentation.query(db, UploadCacheContract.UploadTable.TABLE_NAME, null, "uid = ?", new String[]{String.valueOf(uid)}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A query that throws leaves cur null and is reported as absent.
        if (null == cur) {
            return result;
        }

        if (cur.getCount() > 0) {
            result = true;
        }

        cur.close();
        return result;
    }

    public synchronized UploadFileInfo findByUid(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return null;
        Cursor cur = NBSSQLiteInstrumentation.query(db, UploadCacheContract.UploadTable.TABLE_NAME, null, "uid = ?", new String[]{uid}, null, null, null);
        if (null == cur) return null;
        UploadFileInfo upload = null;
        // With several rows for one uid, only the first the cursor returns is mapped.
        if (cur.moveToNext()) {
            upload = readRow(cur);
        }
        cur.close();
        return upload;
    }

    public List<UploadFileInfo> findByType(int fileType) {
        List<UploadFileInfo> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return null;
        // The int is bound as its string form, e.g. 2 becomes "2".
        Cursor cur = NBSSQLiteInstrumentation.query(db, UploadCacheContract.UploadTable.TABLE_NAME, null, "type = ?", new String[]{String.valueOf(fileType)}, null, null, null);

        while (cur.moveToNext()) {
            UploadFileInfo upload = readRow(cur);
            result.add(upload);
        }
        cur.close();
        return result;
    }

    public List<UploadFileInfo> listByUid(String uid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) return null;
        Cursor cur = null;
        List<UploadFileInfo> result = new ArrayList<>();
        try {
            cur = NBSSQLiteInstrumentation.query(db, UploadCacheContract.UploadTable.TABLE_NAME, null, "uid = ?", new String[]{String.valueOf(uid)}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur == null) return result;
        // An empty match returns the empty list, not null; null is returned only when the database
        // is closed.
        if (cur.getCount() == 0) {
            cur.close();
            return result;
        }
        while (cur.moveToNext()) {
            UploadFileInfo upload = readRow(cur);
            result.add(upload);
        }
        cur.close();
        return result;

    }

    /**
     * The cursor must already sit on a row; column positions are looked up by name, so the query's
     * column order does not matter.
     */
    public UploadFileInfo readRow(Cursor cur) {
        UploadFileInfo row = null;
        if (null != cur) {
            row = new UploadFileInfo();
            row.setUpid(cur.getString(cur
                    .getColumnIndex(UploadCacheContract.UploadTable.COLUMN_UID)));
            row.setTitle((cur.getString(cur
                    .getColumnIndex(UploadCacheContract.UploadTable.COLUMN_TITLE))));
            row.setLocalPath(cur.getString(cur
                    .getColumnIndex(UploadCacheContract.UploadTable.COLUMN_LOCAL_PATH)));
            row.setAutor(cur.getString(cur.getColumnIndex(UploadCacheContract.UploadTable.COLUMN_AUTHOR)));
            row.setFileType(cur.getInt(cur.getColumnIndex(UploadCacheContract.UploadTable.COLUMN_TYPE)));
        }

        return row;
    }

    public synchronized boolean insert(UploadFileInfo book) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) return false;
        boolean result = false;
        ContentValues cv = new ContentValues();
        // Null fields are omitted from the values so those columns take their schema default.
        if (book.getUpid() != null) {
            cv.put(UploadCacheContract.UploadTable.COLUMN_UID, book.getUpid());
        }
        if (book.getTitle() != null) {
            cv.put(UploadCacheContract.UploadTable.COLUMN_TITLE, book.getTitle());
        }
        if (book.getLocalPath() != null) {
            cv.put(UploadCacheContract.UploadTable.COLUMN_LOCAL_PATH, book.getLocalPath());
        }
        // The type column is always written.
        cv.put(UploadCacheContract.UploadTable.COLUMN_TYPE, book.getFileType());

        try {
            long row = NBSSQLiteInstrumentation.insert(db, UploadCacheContract.UploadTable.TABLE_NAME, null, cv);
            // A row id of 0 or less, or an exception from the insert, yields false.
            if (row > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
