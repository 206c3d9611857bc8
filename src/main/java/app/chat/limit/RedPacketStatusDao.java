/*
 * Stores a status integer per packet id in the RedPacketStatus table, scoped to the signed-in
 * account. exist, update, findById, deleteById and toContentValues read the current puid from
 * AccountManager at call time, so rows saved under one account are not found after switching to
 * another. save chooses between update and insert through exist. findById and deleteById use the
 * same puid and id key, while clearAll empties the table for every account.
 */
package app.chat.limit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.ChatDao;
import app.redpacket.RedPacketStatus;

@NBSInstrumented
public class RedPacketStatusDao extends ChatDao {
    /**
     * Created once per process with the application context; the account is not captured here but
     * read on each call.
     */
    public static RedPacketStatusDao instance;

    public static synchronized RedPacketStatusDao getInstance(Context context) {
        if (instance == null) {
            instance = new RedPacketStatusDao(context.getApplicationContext());
        }
        return instance;
    }

    public RedPacketStatusDao(Context context) {
        super(context);
    }

    public final String getTableName() {
        return "RedPacketStatus";
    }

    /**
     * Only id and status are mapped; puid is used for filtering and never copied into the object.
     */
    public static final RowMapper<RedPacketStatus> rowMapper = new AbstractRowMapper<RedPacketStatus>() {
        @Override
        public RedPacketStatus mapRow(Cursor cursor) throws SQLiteException {
            RedPacketStatus vo = new RedPacketStatus();
            vo.setId(getString(cursor, "id"));
            vo.setStatus(getInt(cursor, "status"));
            return vo;
        }
    };

    /**
     * Produces "puid = ?  and id = ?", so every caller must pass the values in that order, puid
     * first.
     */
    public final String getKeyWhereClause() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("puid").append(" = ? ");
        whereClause.append(" and ");
        whereClause.append("id").append(" = ?");
        return whereClause.toString();
    }

    public boolean exist(String id) {
        // An empty or null id gives false, so save then inserts a new row.
        if(TextUtils.isEmpty(id)) return false;
        SQLiteDatabase h = database.getReadDatabase();
        String table = getTableName();
        String where = getKeyWhereClause();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] whereValues = new String[]{
                puid,
                id};
        Cursor cursor;
        if (h instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(h, table, null, where, whereValues, null, null, null);
        } else {
            cursor = h.query(table, null, where, whereValues, null, null, null);
        }
        return exist(cursor);
    }

    /**
     * puid comes from the current account rather than from the object, so a written row belongs to
     * whoever is signed in at write time.
     */
    public final ContentValues toContentValues(RedPacketStatus param) {
        ContentValues cv = new ContentValues();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        cv.put("puid", puid);
        cv.put("id", param.getId());
        cv.put("status", param.getStatus());
        return cv;
    }

    /**
     * insert and update lock the instance, and save already holds that lock; Java locks are
     * reentrant, so the nested calls do not block.
     */
    public boolean insert(RedPacketStatus vo) {
        synchronized (this) {
            SQLiteDatabase h = database.getWriteDatabase();
            ContentValues cv = toContentValues(vo);
            long rn;
            if (h instanceof SQLiteDatabase) {
                rn = NBSSQLiteInstrumentation.insert(h, getTableName(), null, cv);
            } else {
                rn = h.insert(getTableName(), null, cv);
            }
            return rn > 0;
        }
    }

    /**
     * Rewrites puid, id and status of the row matching the current puid and the object's id, and
     * returns false when no such row exists.
     */
    public boolean update(RedPacketStatus vo) {
        synchronized (this) {
            SQLiteDatabase h = database.getWriteDatabase();
            ContentValues cv = toContentValues(vo);
            String table = getTableName();
            String where = getKeyWhereClause();
            String[] whereValues = new String[]{AccountManager.getInstance().getAccount().getPuid(), vo.getId()};
            int rn;
            if (h instanceof SQLiteDatabase) {
                rn = NBSSQLiteInstrumentation.update(h, table, cv, where, whereValues);
            } else {
                rn = h.update(table, cv, where, whereValues);
            }
            return rn > 0;
        }
    }

    /**
     * Example: saving id "p1" under account A inserts a row, and saving "p1" again under A updates
     * it. Saving "p1" under account B inserts a second row under B's puid.
     */
    public synchronized boolean save(RedPacketStatus param) {
        if (exist(param.getId())) {
            return update(param);
        } else {
            return insert(param);
        }
    }


    /**
     * Reads the current account's row for this id through rowMapper via the inherited get.
     */
    public RedPacketStatus findById(String id) {
        SQLiteDatabase h = database.getReadDatabase();
        String where = getKeyWhereClause();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] whereValues = {puid, id};
        Cursor cursor;
        if (h instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(h, getTableName(), null, where, whereValues, null, null, null);
        } else {
            cursor = h.query(getTableName(), null, where, whereValues, null, null, null);
        }
        return get(cursor, rowMapper);
    }

    /**
     * Deletes only the current account's row, and returns false when nothing matched.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase h = database.getWriteDatabase();
        int rn;
        String table = getTableName();
        String where = getKeyWhereClause();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String[] whereValues = {puid, id};
        if (h instanceof SQLiteDatabase) {
            rn = NBSSQLiteInstrumentation.delete(h, table, where, whereValues);
        } else {
            rn = h.delete(table, where, whereValues);
        }
        return rn > 0;
    }

    /**
     * There is no where clause, so rows of all accounts are removed; always returns true.
     */
    public boolean clearAll() {
        synchronized (this) {
            SQLiteDatabase h = database.getWriteDatabase();
            if (h instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.delete(h, getTableName(), null, null);
            } else {
                h.delete(getTableName(), null, null);
            }
            return true;
        }
    }

}
