/*
 * Persists notice folder operation records in "notice_folder_oper_info", each keyed by id together
 * with the current account's puid. mapper and toContentValues convert between rows and
 * NoticeFolderOperInfo, and the object's order field is stored in the column folderOrder. save
 * checks existsById and then updates or inserts while holding the instance lock. delete uses the
 * same lock, so on this instance neither can interleave with a save's check and write. queryAll
 * leaves out rows whose status is 0.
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
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class NoticeFolderOperDao extends MainDao {


    public static NoticeFolderOperDao instance;

    public NoticeFolderOperDao(Context context) {
        super(context);
    }

    public static synchronized NoticeFolderOperDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeFolderOperDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Locks on this, the same monitor save uses. Returns true only when at least one row was
     * removed.
     */
    public boolean delete(String id) {
        synchronized (this) {
            SQLiteDatabase db = database.openWritableDatabase();
            String puid = AccountManager.getInstance().getAccount().getPuid();
            int count = db.delete("notice_folder_oper_info", "puid=? and id =?", new String[]{puid, id});
            return count > 0;
        }
    }

    /**
     * The column is named folderOrder but is read into setOrder. toContentValues must write the
     * same column name.
     */
    public static final RowMapper<NoticeFolderOperInfo> mapper = new AbstractRowMapper<NoticeFolderOperInfo>() {
        @Override
        public NoticeFolderOperInfo mapRow(Cursor c) throws SQLiteException {
            NoticeFolderOperInfo operInfo = new NoticeFolderOperInfo();
            operInfo.setId(getInt(c, "id"));
            operInfo.setStatus(getInt(c, "status"));
            operInfo.setInsert_time(getLong(c, "insert_time"));
            operInfo.setPid(getInt(c, "pid"));
            operInfo.setFolderName(getString(c, "folderName"));
            operInfo.setTop(getInt(c, "top"));
            operInfo.setOrder(getInt(c, "folderOrder"));
            return operInfo;
        }
    };

    /**
     * Stamps insert_time when it is zero or below, and changes the caller's object. Because insert
     * and update both build their values here, each of them fills in a missing time.
     */
    public final ContentValues toContentValues(NoticeFolderOperInfo operInfo) {
        ContentValues cv = new ContentValues();
        if (operInfo.getInsert_time() <= 0) {
            operInfo.setInsert_time(System.currentTimeMillis());
        }
        cv.put("puid", AccountManager.getInstance().getAccount().getPuid());
        cv.put("id", operInfo.getId());
        cv.put("status", operInfo.getStatus());
        cv.put("insert_time", operInfo.getInsert_time());
        cv.put("pid", operInfo.getPid());
        cv.put("folderName", operInfo.getFolderName());
        cv.put("top", operInfo.getTop());
        cv.put("folderOrder", operInfo.getOrder());
        return cv;
    }

    /**
     * The int id is bound as text, for example 5 becomes "5". The inherited exist helper decides
     * the result from the cursor.
     */
    public final boolean existsById(int id) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = db.query("notice_folder_oper_info", null, "puid =? and id =?", new String[]{puid, id + ""}, null, null, null);
        return exist(cursor);
    }

    /**
     * Excludes status 0 and sorts by insert_time with the newest first. Records saved with status
     * 0 stay in the table but never appear here.
     */
    public List<NoticeFolderOperInfo> queryAll() {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String order = "insert_time desc";
        String where = "puid =? and status !=?";
        Cursor c = db.query("notice_folder_oper_info", null, where, new String[]{puid, "0"}, null, null, order);
        return query(c, mapper);
    }

    public NoticeFolderOperInfo getById(String id) {
        SQLiteDatabase db = database.openReadableDatabase();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Cursor c = db.query("notice_folder_oper_info", null, "puid =? and id =?", new String[]{puid, id + ""}, null, null, null);
        return get(c, mapper);
    }

    /**
     * Returns true for a positive row id. SQLiteDatabase.insert returns -1 when the insert fails.
     */
    public final boolean insert(NoticeFolderOperInfo noticeDetail) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues cv = toContentValues(noticeDetail);
        long id = db.insert("notice_folder_oper_info", null, cv);
        return id > 0;
    }

    /**
     * The existence check and the following write happen inside one lock. Another save or delete
     * on this instance therefore cannot run between them.
     */
    public boolean save(NoticeFolderOperInfo noticeFolderOperInfo) {
        synchronized (this) {
            if (existsById(noticeFolderOperInfo.getId())) {
                return update(noticeFolderOperInfo);
            } else {
                return insert(noticeFolderOperInfo);
            }
        }
    }

    /**
     * id and puid are part of the values, so the matched row keeps them unchanged. A count of zero
     * means no row for this account had that id.
     */
    public final boolean update(NoticeFolderOperInfo noticeFolderOperInfo) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues cv = toContentValues(noticeFolderOperInfo);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        int count = db.update("notice_folder_oper_info", cv, "puid=? and id =?", new String[]{puid, noticeFolderOperInfo.getId() + ""});
        return count > 0;
    }
}
