/*
 * Keeps per-account operation state for notices (status, top, read flag, folder and fold values)
 * in the notice_oper_info table, one row per puid and notice id. toContentValues adds the
 * signed-in account's puid to every write, and every query, update and delete filters on it. save
 * picks update or insert through existsById while holding a lock on the instance. delete takes the
 * same lock, so those two calls do not interleave on one DAO.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.MainDao;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class NoticeOperDao extends MainDao {
    public static NoticeOperDao instance;

    /**
     * Synchronized lazy creation; the application context keeps the long-lived instance from
     * holding an activity.
     */
    public static synchronized NoticeOperDao getInstance(Context context) {
        if( instance == null ) {
            instance = new NoticeOperDao(context.getApplicationContext());
        }
        return instance;
    }

    public NoticeOperDao(Context context) {
        super(context);
    }

    /**
     * Reads insert_time with getLong, since toContentValues can store a millisecond timestamp,
     * which does not fit in an int.
     */
    public static final RowMapper<NoticeOperInfo> mapper = new AbstractRowMapper<NoticeOperInfo>() {
        @Override
        public NoticeOperInfo mapRow(Cursor cursor) throws SQLiteException {
            NoticeOperInfo  po = new NoticeOperInfo();
            po.setId(getInt(cursor, "id"));
            po.setStatus(getInt(cursor, "status"));
            po.setInsert_time(getLong(cursor, "insert_time"));
            po.setIdCode(getString(cursor, "sid"));
            po.setTop(getInt(cursor, "top"));
            po.setIsread(getInt(cursor, "isread"));
            po.setFolderId(getInt(cursor, "folderId"));
            po.setSendTag(getInt(cursor, "sendTag"));
            po.setRedDot(getInt(cursor,"redDot"));
            po.setFoldId(getLong(cursor, "foldId"));
            po.setFoldTag(getInt(cursor, "foldTag"));
            return po;
        }
    };

    /**
     * Also writes back to info: an insert_time of zero or less is replaced with the current time
     * before it is stored. A fresh record is stamped on its first save, and an update of a record
     * whose time is still zero or less stamps it then. The sid column stores getIdCode.
     */
    public final ContentValues toContentValues(NoticeOperInfo info) {
        ContentValues values = new ContentValues();
        if( info.getInsert_time() <= 0 ) {
            info.setInsert_time(System.currentTimeMillis());
        }

        String puid = AccountManager.getInstance().getAccount().getPuid();
        values.put("puid", puid);
        values.put("id", info.getId());
        values.put("status", info.getStatus());
        values.put("insert_time", info.getInsert_time());
        values.put("sid", info.getIdCode());
        values.put("top",info.getTop());
        values.put("isread",info.getIsread());
        values.put("folderId",info.getFolderId());
        values.put("sendTag",info.getSendTag());
        values.put("redDot",info.getRedDot());
        values.put("foldId",info.getFoldId());
        values.put("foldTag",info.getFoldTag());
        return values;
    }

    /**
     * The int id is turned into text for the query, the same form that getById and delete receive
     * as a String; MainDao's exist decides the answer from the cursor.
     */
    public final boolean existsById(int id) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = {puid, id+""};
        Cursor cursor = null;
        if( db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, "notice_oper_info", null, "puid =? and id =?", args, null, null, null);
        }else{
            cursor = db.query("notice_oper_info", null, "puid =? and id =?", args, null, null, null);
        }
        return exist(cursor);
    }

    public final boolean insert(NoticeOperInfo info) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toContentValues(info);
        long result = -1;
        if( db instanceof SQLiteDatabase){
            result = NBSSQLiteInstrumentation.insert(db, "notice_oper_info", null,values);
        }else{
            result = db.insert("notice_oper_info", null, values);
        }
        return result > 0;
    }

    /**
     * Rewrites every column, puid included, of the row matching the current account and info's id.
     * Returns false when no such row exists, which save avoids by checking first.
     */
    public final boolean update(NoticeOperInfo info) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toContentValues(info);

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = {puid, info.getId()+""};
        int result = 0;
        if( db instanceof SQLiteDatabase){
            result = NBSSQLiteInstrumentation.update(db, "notice_oper_info", values, "puid=? and id =?", args);
        }else{
            result = db.update("notice_oper_info", values, "puid=? and id =?", args);
        }
        return result > 0;
    }

    /**
     * id is already a String, so id+"" yields the same text; a null id becomes the text "null".
     */
    public NoticeOperInfo getById(String id) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = {puid, id+""};
        Cursor cursor = null;
        if( db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, "notice_oper_info", null, "puid =? and id =?", args, null, null, null);
        }else{
            cursor = db.query("notice_oper_info", null, "puid =? and id =?", args, null, null, null);
        }
        return get(cursor, mapper);
    }

    /**
     * The lock on this makes the existence check and the write one step with respect to other save
     * and delete calls on this instance. insert and update called directly do not take it.
     */
    public boolean save(NoticeOperInfo info) {
        synchronized (this) {
            if (existsById(info.getId())) {
                return update(info);
            } else {
                return insert(info);
            }
        }
    }

    /**
     * Returns the current account's rows whose status is not 0, newest insert_time first. Under
     * SQL comparison rules, a row with a null status is not returned either.
     */
    public List<NoticeOperInfo> queryAll() {
        SQLiteDatabase db = database.openReadableDatabase();

        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] args = {puid, 0+""};
        Cursor cursor = null;
        if( db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, "notice_oper_info",null, "puid =? and status !=?", args, null, null, "insert_time desc");
        }else{
            cursor = db.query("notice_oper_info", null, "puid =? and status !=?", args, null, null, "insert_time desc");
        }
        return query(cursor, mapper);
    }
    /**
     * Removes the current account's row with that id under the same lock as save; true only if a
     * row was deleted.
     */
    public boolean delete(String id){
        synchronized (this) {
            SQLiteDatabase db = database.openWritableDatabase();

            String puid = AccountManager.getInstance().getAccount().getPuid();
            String[] args = {puid, id};
            int result = 0;
            if( db instanceof SQLiteDatabase){
                result = NBSSQLiteInstrumentation.delete(db, "notice_oper_info", "puid=? and id =?", args);
            }else{
                result = db.delete("notice_oper_info", "puid=? and id =?", args);
            }
            return result > 0;
        }

    }
}
