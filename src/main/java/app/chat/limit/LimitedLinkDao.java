/*
 * Stores typed link entries in a per-fid table named limitelink_ plus the fid, keeping one shared
 * instance at a time. getInstance builds a new instance whenever the fid changes. The constructor
 * creates or upgrades the table, removes rows with duplicate values and adds a unique index on
 * value. save then replaces rows by value, queryAll reads every row through rowMapper, which tries
 * to decrypt each value, and delete removes rows for a given value list.
 */
package app.chat.limit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.chat.bean.LimiteLinkData;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

import app.database.LimitLinkDao;

@NBSInstrumented
public class LimitedLinkDao extends LimitLinkDao {


    public static LimitedLinkDao instance;

    /**
     * Written by every constructor call, so it holds the fid of the newest instance, whether that
     * instance came from getInstance or was built directly.
     */
    public static String currentFid;

    public static String getKey() {
        return key;
    }

    public static String key = "REPLACE_WITH_KEY";

    public static synchronized LimitedLinkDao getInstance(Context context, String fid) {
        // Example: with an instance for fid "a", a call for "b" builds a new instance on table
        // limitelink_b and replaces the field. TextUtils.equals counts two nulls as equal.
        if (instance == null || !TextUtils.equals(LimitedLinkDao.currentFid, fid)) {
            instance = new LimitedLinkDao(context.getApplicationContext(), fid);
        }
        return instance;
    }

    public LimitedLinkDao(Context context, String fid) {
        super(context);
        String tabName = "limitelink_" + fid;
        currentFid = fid;
        tableName = tabName;
        SQLiteDatabase h = database.getWriteDatabase();
        if (DaoHelper.tableExists(h, tableName)) {
            DaoHelper.upgradeTable(h, new LimitLinkTable(), tableName);
        } else {
            DaoHelper.createTable(h, new LimitLinkTable(), tableName);
        }
        //添加唯一索引列，删除数据库中已存在的重复数据
        try {
            // Duplicates must be removed first, because creating the unique index on value fails
            // while two rows share a value. Any failure here is only logged, so the table can be
            // left without the index.
            String deleteDuplicatetSql = buildDeleteDuplicatesSql();
            if (h instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(h, deleteDuplicatetSql);
            } else {
                h.execSQL(deleteDuplicatetSql);
            }
            String indexSql = buildIndexSql();
            if (h instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(h, indexSql);
            } else {
                h.execSQL(indexSql);
            }
        } catch (Exception e) {
            LogFacade.createWriter().error("Exception = ", e);
        }

    }

    /**
     * Maps type, value and senTypeUuid. A non-empty value is decrypted with getKey(), and the
     * stored text is kept when decryption returns empty.
     */
    public static final RowMapper<LimiteLinkData> rowMapper = new AbstractRowMapper<LimiteLinkData>() {
        @Override
        public LimiteLinkData mapRow(Cursor cursor) throws SQLiteException {
            LimiteLinkData table = new LimiteLinkData();

            table.setType(getInt(cursor, "type"));
            String value = getString(cursor, "value");
            String senTypeUuid = getString(cursor, "senTypeUuid");
            if (!TextUtils.isEmpty(value)) {
                String newValue = ImageLoader2.decrypt(getKey(), value);
                if (!TextUtils.isEmpty(newValue)) value = newValue;
            }
            table.setValue(value);
            table.setSenTypeUuid(senTypeUuid);
            return table;
        }
    };

    /**
     * Field initializers run before the constructor body, so this empty default is overwritten by
     * the per-fid name.
     */
    public String tableName = "";


    /**
     * Uses replace, so once the unique index exists, a row whose value is already stored is
     * removed and the new row inserted. A returned row id above 0 counts as success. The value is
     * stored as given; only reads try to decrypt it.
     */
    public boolean save(LimiteLinkData data) {
        SQLiteDatabase h = database.getReadDatabase();
        ContentValues cv = new ContentValues();
        cv.put("type", data.getType());
        cv.put("value", data.getValue());
        cv.put("senTypeUuid", data.getSenTypeUuid());
        long rn;
        if (h instanceof SQLiteDatabase) {
            rn = NBSSQLiteInstrumentation.replace(h, tableName, null, cv);
        } else {
            rn = h.replace(tableName, null, cv);
        }
        return rn > 0;
    }

    /**
     * 以value为唯一约束列，删除数据库已存在的重复数据
     */
    public final String buildDeleteDuplicatesSql() {
        // Keeps the highest rowid per value. Example: if rows 3 and 7 both hold "x", row 3 is
        // deleted. Null values group together, so only one null row survives.
        StringBuilder duplicatetBuilder = new StringBuilder();
        duplicatetBuilder.append("delete from ").append(tableName).append(" where rowid not in(");
        duplicatetBuilder.append("select max(rowid) from ").append(tableName);
        duplicatetBuilder.append(" group by value)");
        return duplicatetBuilder.toString();
    }

    public String buildIndexSql() {
        // For fid 42 this yields "create unique index if not exists INDEX_ID_limitelink_42 on
        // limitelink_42(value)", which can be run again on every construction.
        StringBuilder indexBuilder = new StringBuilder();
        indexBuilder.append("create unique index if not exists");
        indexBuilder.append(" ").append("INDEX_ID_").append(tableName).append(" ");
        indexBuilder.append("on ").append(tableName).append("(").append("value").append(")");
        return indexBuilder.toString();
    }


    public List<LimiteLinkData> queryAll() {
        SQLiteDatabase h = database.getReadDatabase();
        Cursor cursor;
        if (h instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(h, tableName, null, null, null, null, null, null);
        } else {
            cursor = h.query(tableName, null, null, null, null, null, null);
        }
        return query(cursor, rowMapper);
    }

    public boolean delete(String value) {
        if (TextUtils.isEmpty(value)) return true;
        SQLiteDatabase h = database.getReadDatabase();
        int rn;
        // The value is placed verbatim in the IN list, so it must already be comma-separated SQL
        // literals, e.g. "'a','b'".
        String where = "value in (" + value + ")";
        if (h instanceof SQLiteDatabase) {
            rn = NBSSQLiteInstrumentation.delete(h, tableName, where, null);
        } else {
            rn = h.delete(tableName, where, null);
        }
        return rn > 0;
    }


}
