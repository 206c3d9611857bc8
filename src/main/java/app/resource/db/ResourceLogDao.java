/*
 * Reads and writes per-user resource log rows, each keyed by user id, catalogue id and resource
 * key and carrying a top_sign flag and an order_number position. Most methods resolve the table
 * through getTableName, which picks the legacy table while it exists and the new table otherwise,
 * so each such call first queries sqlite_master. The where-clause helpers build the shared
 * selections. toValues and logMapper convert between ResourceLog objects and rows over the same
 * ten columns, and the list queries pass their cursors to the query helper together with
 * logMapper.
 */
package app.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.resource.ui.ResourceLog;

import java.util.ArrayList;
import java.util.List;

import app.database.MainDao;

public class ResourceLogDao extends MainDao {

    /**
     * Asks DaoHelper to create the new-format table on construction, whether or not the legacy
     * table is still present.
     */
    public ResourceLogDao(Context context) {
        super(context);
        DaoHelper.createTable(database.openWritableDatabase(), new ResourceLogSchema(), "tb_new_resource_log");
    }

    public static ResourceLogDao instance;

    public static ResourceLogDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLogDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Chooses the table on every call: the legacy table while hasLegacyTable finds it, the new
     * table once it is gone. clearAll, dropLegacyTable, deleteSeedLogs and queryLegacyAll name
     * their tables directly and do not go through this method.
     */
    @NonNull
    public final String getTableName() {
        return hasLegacyTable() ? "tb_resource_log" : ResourceLogSchema.newTableName;
    }

    /**
     * Looks for a table named tb_resource_log in sqlite_master; LIMIT 1 caps the cursor at one
     * row, so a count of 1 means the table exists and 0 means it does not.
     */
    public boolean hasLegacyTable() {
        boolean result = false;
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master where type='table' and name = ?  LIMIT 1", new String[]{"tb_resource_log"});
        int count = cursor.getCount();
        cursor.close();
        if (count == 1) {
            result = true;
        }
        return result;
    }

    /**
     * Overwrites the row matched by the log's user id, catalogue id and key with all ten fields
     * from toValues; returns the number of rows changed, which is 0 when no row matches.
     */
    public int updateLog(ResourceLog resourceLog) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toValues(resourceLog);
        return db.update(getTableName(), values, userKeyWhere(), new String[]{resourceLog.getUserId(), resourceLog.getCataid(), resourceLog.getKey()});
    }

    public String userWhere() {
        return ResourceLogSchema.colUserId + " = ? ";
    }

    public String userKeyWhere() {
        return ResourceLogSchema.colUserId + " = ? " + "AND " + ResourceLogSchema.colCataId + " = ? " + "AND " + ResourceLogSchema.colResourceKey + " = ? ";
    }

    public String userTopWhere() {
        return ResourceLogSchema.colUserId + " = ? " + "AND " + ResourceLogSchema.colTopSign + " = ? ";
    }

    /**
     * Unlike userTopWhere, the top_sign test here is a literal, so this clause binds only the user
     * id.
     */
    public String userPositiveTopWhere() {
        return ResourceLogSchema.colUserId + " = ? " + "AND " + ResourceLogSchema.colTopSign + " > 0 ";
    }

    public long insertLog(ResourceLog mResourceLog) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toValues(mResourceLog);
        return db.insert(getTableName(), null, values);
    }

    public void clearAll() {
        SQLiteDatabase db = database.openReadableDatabase();
        db.execSQL("DELETE FROM " + ResourceLogSchema.newTableName);
    }

    /**
     * Any failure, such as the legacy table being absent, is printed and swallowed, so callers get
     * no signal.
     */
    public void dropLegacyTable() {
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            db.execSQL("DROP TABLE " + ResourceLogSchema.legacyTableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes rows with either of two fixed catalogue ids from the new table, for all users.
     */
    public void deleteSeedLogs() {
        SQLiteDatabase db = database.openReadableDatabase();
        db.delete(ResourceLogSchema.newTableName, ResourceLogSchema.colCataId + " = ? "
                        + " OR " + ResourceLogSchema.colCataId + " = ? ",
                new String[]{"100000024", "100000023"});
    }

    public List<ResourceLog> queryLegacyAll() {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + ResourceLogSchema.legacyTableName + " ORDER BY " + ResourceLogSchema.colOrderNumber + " ASC", new String[0]);
        return query(cursor, logMapper);
    }

    /**
     * Inserts into whichever table getTableName picks, so while the legacy table exists the rows
     * land there. If anything in the loop throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back every insert; the exception is printed, not rethrown. A row that
     * db.insert rejects comes back as -1, which is ignored, so only that row is missing.
     */
    public void insertAll(List<ResourceLog> logs) {
        SQLiteDatabase db = database.openWritableDatabase();
        db.beginTransaction();
        try {
            for (ResourceLog log : logs) {
                ContentValues values = toValues(log);
                db.insert(getTableName(), null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // 只保留按 order_number 排序的前 count 条 top_sign 为 0 的记录
    public void trimTopLogs(String uid, int count) {
        String tableName = getTableName();
        SQLiteDatabase db = database.openWritableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + userTopWhere() + " ORDER BY " + ResourceLogSchema.colOrderNumber + " ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{uid, "0"});
        // When the user has no more top_sign 0 rows than count, there is nothing to trim and the
        // table is left untouched; a count of 0 or less with any such rows present removes them
        // all.
        if (cursor.getCount() <= count) {
            cursor.close();
            return;
        }
        // Example: with count 3 and five top_sign 0 rows at orders 1 to 5, the loop keeps the rows
        // at 1, 2 and 3, the delete removes all five, and the reinsert restores those three.
        List<ResourceLog> topLogs = new ArrayList<>();
        int i = 0;
        while (cursor.moveToNext() && i < count) {
            i++;
            ResourceLog log = logMapper.mapRow(cursor);
            topLogs.add(log);
        }
        cursor.close();

        // The delete and the reinsert share one transaction, so a failed reinsert keeps the
        // top_sign 0 rows.
        sql = "DELETE FROM " + tableName + " WHERE " + userTopWhere();

        try {
            db.beginTransaction();
            db.execSQL(sql, new String[]{uid, "0"});
            for (ResourceLog log : topLogs) {
                ContentValues values = toValues(log);
                // insertOrThrow is what turns a failed row into an exception; plain insert would
                // return -1 and let the transaction commit with rows missing.
                db.insertOrThrow(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the smallest order_number among the user's rows with top_sign 1, or null when there
     * are none.
     */
    public Integer findFirstOrder(String uid) {
        Integer result = null;
        ResourceLog log = null;
        SQLiteDatabase db = database.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + userTopWhere() + " ORDER BY " + ResourceLogSchema.colOrderNumber + " ASC LIMIT 1";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{uid, "1"});
            if (cursor != null && cursor.moveToNext()) {
                log = logMapper.mapRow(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (log != null) {
            result = log.getOrderNumber();
        }
        return result;
    }

    /**
     * Returns one less than the smallest order_number among the user's rows with the given
     * top_sign, a value that sorts ahead of them in ascending order; for example, a lowest order
     * of 5 gives 4. With no such rows it returns 0, and a lowest order of 0 gives -1.
     */
    public int getPreviousOrder(String uid, int topsign) {
        int result = 0;
        ResourceLog mResourceLog = null;
        SQLiteDatabase db = database.openReadableDatabase();

        Cursor cursor = null;
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + userTopWhere() + " ORDER BY " + ResourceLogSchema.colOrderNumber + " ASC LIMIT 1";
        try {
            cursor = db.rawQuery(sql, new String[]{uid, topsign + ""});
            if (cursor != null && cursor.moveToNext()) {
                mResourceLog = logMapper.mapRow(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (mResourceLog != null) {
            result = mResourceLog.getOrderNumber() - 1;
        }

        return result;
    }

    /**
     * Writes the ten columns of the log schema; logMapper reads the same ten back, so a column
     * added here needs a matching line there.
     */
    public final ContentValues toValues(ResourceLog log) {
        ContentValues values = new ContentValues();
        values.put(ResourceLogSchema.colUserId, log.getUserId());
        values.put(ResourceLogSchema.colCataId, log.getCataid());
        values.put(ResourceLogSchema.colResourceKey, log.getKey());
        values.put(ResourceLogSchema.colResourceJson, log.getResourceJson());
        values.put(ResourceLogSchema.colUpdateTime, log.getUpdateTime());
        values.put(ResourceLogSchema.colTopSign, log.getTopSign());
        values.put(ResourceLogSchema.colOrderNumber, log.getOrderNumber());
        values.put(ResourceLogSchema.colRecordCount, log.getRecordCount());
        values.put(ResourceLogSchema.colShowInHp, log.getShowInHp());
        values.put(ResourceLogSchema.colSpeTop, log.getSpeTop());
        return values;
    }

    public int deleteByKey(String userId,String cataId,String resKey) {
        SQLiteDatabase db = database.openWritableDatabase();
        return db.delete(getTableName(), userKeyWhere(), new String[]{userId, cataId, resKey});
    }

    public int deleteByUser(String userId) {
        SQLiteDatabase db = database.openWritableDatabase();
        return db.delete(getTableName(), userWhere(), new String[]{userId});
    }

    /**
     * Deletes each listed log by the given uid plus that log's own catalogue id and key; the log's
     * user id is not used. Returns false, with every delete rolled back, if anything throws. An
     * empty list commits nothing and returns true.
     */
    public boolean deleteAll(String uid, List<ResourceLog> delList) {
        boolean result = true;
        SQLiteDatabase db = database.openWritableDatabase();
        db.beginTransaction();
        try {
            for (ResourceLog mResourceLog : delList) {
                db.delete(getTableName(), ResourceLogSchema.colUserId + " = ? " +
                                "AND " + ResourceLogSchema.colCataId + " = ? " +
                                "AND " + ResourceLogSchema.colResourceKey + " = ? ",
                        new String[]{uid, mResourceLog.getCataid(), mResourceLog.getKey()});
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Deletes only the user's rows with top_sign 0, the same set that queryTop and trimTopLogs
     * work on.
     */
    public int deleteTopByUser(String userId) {
        SQLiteDatabase db = database.openWritableDatabase();
        return db.delete(getTableName(), userTopWhere(), new String[]{userId, "0"});
    }

    public int deletePositiveTopByUser(String userId) {
        SQLiteDatabase db = database.openWritableDatabase();
        return db.delete(getTableName(), userPositiveTopWhere(), new String[]{userId});
    }

    /**
     * Returns the first row matching user, catalogue and key, with all columns selected, or null
     * when none matches.
     */
    public ResourceLog findByKey(String userId, String cataId, String key) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor cursor = null;
        ResourceLog log = null;
        try {
            cursor = db.query(getTableName(), null, userKeyWhere(),
                    new String[]{userId, cataId, key}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                log = logMapper.mapRow(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return log;
    }

    /**
     * Returns at most the 200 most recently updated rows of the user, newest first.
     */
    public List<ResourceLog> queryRecent(String uid) {
        SQLiteDatabase db = database.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + userWhere() + " ORDER BY " + ResourceLogSchema.colUpdateTime + " DESC LIMIT 200";
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        return query(cursor, ResourceLogDao.logMapper);
    }

    /**
     * Returns the user's top_sign 0 rows in ascending order_number; a limit of 0 or less adds no
     * LIMIT clause, so all of them come back.
     */
    public List<ResourceLog> queryTop(String uid, int limit) {
        String limitString = limit > 0 ? " LIMIT " + limit : "";
        SQLiteDatabase db = database.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + userTopWhere() + " ORDER BY " + ResourceLogSchema.colOrderNumber + " ASC " + limitString;
        Cursor cursor = db.rawQuery(sql, new String[]{uid, "0"});
        return query(cursor, ResourceLogDao.logMapper);
    }

    /**
     * Same ordering and limit rule as queryTop, but over rows with any top_sign above 0.
     */
    public List<ResourceLog> queryPositiveTop(String uid, int limit) {
        String limitString = limit > 0 ? " LIMIT " + limit : "";
        SQLiteDatabase db = database.openReadableDatabase();
        String sql = "SELECT * FROM " + getTableName() + " WHERE " + userPositiveTopWhere() + " ORDER BY " + ResourceLogSchema.colOrderNumber + " ASC " + limitString;
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        return query(cursor, ResourceLogDao.logMapper);
    }

    /**
     * Shared mapper with no state of its own; update_time is read as a long, while the other
     * integer columns are read as ints.
     */
    public static final RowMapper<ResourceLog> logMapper = new AbstractRowMapper<ResourceLog>() {
        @Override
        public ResourceLog mapRow(Cursor cursor) throws SQLiteException {
            ResourceLog mResourceLog = new ResourceLog();
            mResourceLog.setUserId(getString(cursor, ResourceLogSchema.colUserId));
            mResourceLog.setCataid(getString(cursor, ResourceLogSchema.colCataId));
            mResourceLog.setKey(getString(cursor, ResourceLogSchema.colResourceKey));
            mResourceLog.setResourceJson(getString(cursor, ResourceLogSchema.colResourceJson));
            mResourceLog.setUpdateTime(getLong(cursor, ResourceLogSchema.colUpdateTime));
            mResourceLog.setTopSign(getInt(cursor, ResourceLogSchema.colTopSign));
            mResourceLog.setOrderNumber(getInt(cursor, ResourceLogSchema.colOrderNumber));
            mResourceLog.setRecordCount(getInt(cursor, ResourceLogSchema.colRecordCount));
            mResourceLog.setShowInHp(getInt(cursor, ResourceLogSchema.colShowInHp));
            mResourceLog.setSpeTop(getInt(cursor, ResourceLogSchema.colSpeTop));
            return mResourceLog;
        }
    };
}
