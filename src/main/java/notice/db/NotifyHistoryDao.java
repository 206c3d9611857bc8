/*
 * Reads and writes notification history rows in tb_notify_history through a NotifyHistoryDbHelper
 * created for each DAO. A row is keyed by user id, target id, target type and notify type. find,
 * delete and update all share that four-part WHERE clause, which also accepts rows whose
 * notify_type is NULL. save combines exists, which runs find, with update or insert. Each method
 * catches any exception, prints it and returns a fallback: -1 for counts and row ids, an empty
 * list, or null.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.notify.NotifyHistory;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import notice.db.NotifyDbContract.HistoryColumns;

@NBSInstrumented
public class NotifyHistoryDao {
    /**
     * The database is opened on the first getReadableDatabase or getWritableDatabase call, and
     * that is when onCreate or onUpgrade runs.
     */
    public NotifyHistoryDbHelper dbHelper;

    public NotifyHistoryDao(Context context) {
        dbHelper = new NotifyHistoryDbHelper(context);
    }

    /**
     * Returns the number of rows removed, 0 when nothing matched, or -1 when opening the database
     * or the delete throws.
     */
    public int delete(String userId, String targetId, int targetType, int notifyType) {
        int deletedCount = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            String[] args = new String[4];
            args[0] = userId;
            args[1] = targetId;
            // Integer keys are bound as decimal strings, e.g. targetType 3 becomes "3"; SQLite
            // applies the INTEGER column's affinity before comparing.
            args[2] = "" + targetType;
            args[3] = "" + notifyType;
            // The OR ... IS NULL part lets rows with no notify_type match any notifyType; rows
            // that existed before onUpgrade added that column hold NULL there. The instanceof test
            // is true for any non-null db, so NBSSQLiteInstrumentation gets the call.
            if (!(db instanceof SQLiteDatabase)) {
                deletedCount = db.delete(NotifyDbContract.HistoryColumns.tableName,
                        HistoryColumns.userId + " = ? AND " + HistoryColumns.id + " = ? AND " + HistoryColumns.targetType + " = ? " +
                                "AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)", args);
            } else {
                deletedCount = NBSSQLiteInstrumentation.delete(db, NotifyDbContract.HistoryColumns.tableName,
                        HistoryColumns.userId + " = ? AND " + HistoryColumns.id + " = ? AND " + HistoryColumns.targetType + " = ? " +
                                "AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)", args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedCount;
    }


    /**
     * Same filter as listByUser, but sorted by update_time ascending so the oldest entry comes
     * first, e.g. times 300, 100, 200 come back as 100, 200, 300.
     */
    public List<NotifyHistory> listByUserOrdered(String userId, int notifyType) {
        List<NotifyHistory> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] args = new String[2];
            args[0] = userId;
            args[1] = "" + notifyType;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(NotifyDbContract.HistoryColumns.tableName, HistoryColumns.projection,
                        HistoryColumns.userId + " = ? AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)",
                        args, null, null, HistoryColumns.updateTime + " asc");
            } else {
                cursor =
                        NBSSQLiteInstrumentation.query(db, NotifyDbContract.HistoryColumns.tableName, HistoryColumns.projection,
                                HistoryColumns.userId + " = ? AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)",
                                args, null, null, HistoryColumns.updateTime + " asc");
            }

            // Columns are looked up by name, so their order in projection does not matter; every
            // column read here is listed in projection.
            while (cursor.moveToNext()) {
                NotifyHistory hist = new NotifyHistory();
                hist.setUserId(cursor.getString(cursor.getColumnIndex(HistoryColumns.userId)));
                hist.setId(cursor.getString(cursor.getColumnIndex(HistoryColumns.id)));
                hist.setTargetType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.targetType)));
                hist.setJson(cursor.getString(cursor.getColumnIndex(HistoryColumns.json)));
                hist.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HistoryColumns.updateTime)));
                hist.setUseType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.useType)));
                hist.setNotifyType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.notifyType)));
                list.add(hist);
            }
        } catch (Exception e) {
            // A failure part way through returns the rows read so far instead of throwing.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on both the normal and the failing path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Returns every history row of the user for this notifyType, plus rows with NULL notify_type.
     * With no ORDER BY, SQLite decides the order. An empty list means no match or an error.
     */
    public List<NotifyHistory> listByUser(String userId, int notifyType) {
        List<NotifyHistory> list = new ArrayList<NotifyHistory>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] args = new String[2];
            args[0] = userId;
            args[1] = "" + notifyType;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(NotifyDbContract.HistoryColumns.tableName, HistoryColumns.projection,
                        HistoryColumns.userId + " = ? AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)",
                        args, null, null, null);
            } else {
                cursor =
                        NBSSQLiteInstrumentation.query(db, NotifyDbContract.HistoryColumns.tableName, HistoryColumns.projection,
                                HistoryColumns.userId + " = ? AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)",
                                args, null, null, null);
            }

            while (cursor.moveToNext()) {
                NotifyHistory hist = new NotifyHistory();
                hist.setUserId(cursor.getString(cursor.getColumnIndex(HistoryColumns.userId)));
                hist.setId(cursor.getString(cursor.getColumnIndex(HistoryColumns.id)));
                hist.setTargetType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.targetType)));
                hist.setJson(cursor.getString(cursor.getColumnIndex(HistoryColumns.json)));
                hist.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HistoryColumns.updateTime)));
                hist.setUseType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.useType)));
                hist.setNotifyType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.notifyType)));
                list.add(hist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Returns the row matching all four keys, or null when none matches or the query fails.
     */
    public NotifyHistory find(String userId, String targetId, int targetType, int notifyType) {
        Cursor cursor = null;
        NotifyHistory hist = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] args = new String[4];
            args[0] = userId;
            args[1] = targetId;
            args[2] = "" + targetType;
            args[3] = "" + notifyType;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(NotifyDbContract.HistoryColumns.tableName, HistoryColumns.projection,
                        HistoryColumns.userId + " = ? AND " + HistoryColumns.id + " = ? AND " + HistoryColumns.targetType + " = ? " +
                                "AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)",
                        args, null, null, null);
            } else {
                cursor =
                        NBSSQLiteInstrumentation.query(db, NotifyDbContract.HistoryColumns.tableName, HistoryColumns.projection,
                                HistoryColumns.userId + " = ? AND " + HistoryColumns.id + " = ? AND " + HistoryColumns.targetType + " = ? " +
                                        "AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)",
                                args, null, null, null);
            }

            // Each pass replaces hist, so if several rows share the same key, the last one read is
            // returned.
            while (cursor.moveToNext()) {
                hist = new NotifyHistory();
                hist.setUserId(cursor.getString(cursor.getColumnIndex(HistoryColumns.userId)));
                hist.setId(cursor.getString(cursor.getColumnIndex(HistoryColumns.id)));
                hist.setTargetType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.targetType)));
                hist.setJson(cursor.getString(cursor.getColumnIndex(HistoryColumns.json)));
                hist.setUpdateTime(cursor.getLong(cursor.getColumnIndex(HistoryColumns.updateTime)));
                hist.setUseType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.useType)));
                hist.setNotifyType(cursor.getInt(cursor.getColumnIndex(HistoryColumns.notifyType)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hist;
    }

    /**
     * Writes a new row without checking for an existing one; save is the path that checks first.
     * Returns the new row id, or -1 if SQLite rejects the row or anything throws.
     */
    public long insert(NotifyHistory hist) {
        long ret = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put(HistoryColumns.userId, hist.getUserId());
            cv.put(HistoryColumns.id, hist.getId());
            cv.put(HistoryColumns.targetType, hist.getTargetType());
            cv.put(HistoryColumns.json, hist.getJson());
            cv.put(HistoryColumns.updateTime, hist.getUpdateTime());
            cv.put(HistoryColumns.useType, hist.getUseType());
            cv.put(HistoryColumns.notifyType, hist.getNotifyType());

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                // user_id is the null column hack, which insert needs only for an empty cv; here
                // cv always holds seven keys.
                ret = db.insert(NotifyDbContract.HistoryColumns.tableName, NotifyDbContract.HistoryColumns.userId, cv);
            } else {
                ret = NBSSQLiteInstrumentation.insert(db, NotifyDbContract.HistoryColumns.tableName, NotifyDbContract.HistoryColumns.userId, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Upsert keyed on user id, target id, target type and notify type; a null hist is ignored.
     * Because find returns null on an error, a failed lookup leads to an insert.
     */
    public void save(NotifyHistory hist) {
        if (hist == null) {
            return;
        }
        if (exists(hist)) {
            update(hist);
        } else {
            insert(hist);
        }
    }

    /**
     * Looks the row up with find and reports whether one came back; the whole row is read even
     * though only its presence is used.
     */
    public Boolean exists(NotifyHistory hist) {
        NotifyHistory temp = find(hist.getUserId(), hist.getId(),
                hist.getTargetType(), hist.getNotifyType());
        return temp != null ? true : false;
    }

    /**
     * Overwrites all seven data columns of the rows matching the four-part key, so a matched row
     * with NULL notify_type takes hist's value. Returns the updated row count as a long, 0 if none
     * matched, or -1 on an exception.
     */
    public long update(NotifyHistory hist) {
        long ret = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put(HistoryColumns.userId, hist.getUserId());
            cv.put(HistoryColumns.id, hist.getId());
            cv.put(HistoryColumns.targetType, hist.getTargetType());
            cv.put(HistoryColumns.json, hist.getJson());
            cv.put(HistoryColumns.updateTime, hist.getUpdateTime());
            cv.put(HistoryColumns.useType, hist.getUseType());
            cv.put(HistoryColumns.notifyType, hist.getNotifyType());

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String[] args = new String[4];
            args[0] = hist.getUserId();
            args[1] = hist.getId();
            args[2] = "" + hist.getTargetType();
            args[3] = "" + hist.getNotifyType();
            if (!(db instanceof SQLiteDatabase)) {
                ret = db.update(NotifyDbContract.HistoryColumns.tableName, cv,
                        HistoryColumns.userId + " = ? AND " + HistoryColumns.id + " = ? AND " + HistoryColumns.targetType + " = ? " +
                                "AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)", args);
            } else {
                ret = NBSSQLiteInstrumentation.update(db, NotifyDbContract.HistoryColumns.tableName, cv,
                        HistoryColumns.userId + " = ? AND " + HistoryColumns.id + " = ? AND " + HistoryColumns.targetType + " = ? " +
                                "AND (" + HistoryColumns.notifyType + " = ? OR " + HistoryColumns.notifyType + " IS NULL)", args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
