/*
 * Stores per-user records of special download items in the table tb_special_for_chapter, behind a
 * lazily built shared instance. The constructor creates the table through DaoHelper on the write
 * database, so the table exists before any insert, delete or query runs. MAPPER and
 * toContentValues convert between rows and SpecialForChapterItem using the same five column names.
 * Deletion and lookup both filter on specialId through getWhereClause, binding the id as the only
 * argument.
 */
package app.db3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

import app.database.MainDao;
import brasabex.BrasaBexTable;

@NBSInstrumented
public class BrasaBexDao extends MainDao {
    /**
     * Reads one cursor row into a new item by column name, so these names must stay in step with
     * the keys written in toContentValues.
     */
    public static final RowMapper<SpecialForChapterItem> MAPPER = new AbstractRowMapper<SpecialForChapterItem>() {
        @Override
        public SpecialForChapterItem mapRow(Cursor cursor) throws SQLiteException {
            SpecialForChapterItem log = new SpecialForChapterItem();
            log.setPuid(getString(cursor, "user_id"));
            log.setSpecialId(getString(cursor, "specialId"));
            log.setDownloadUrl(getString(cursor, "downloadUrl"));
            log.setChapterCount(getInt(cursor, "chapter_count"));
            log.setStatus(getInt(cursor, "status"));
            return log;
        }
    };

    public BrasaBexDao(Context context) {
        super(context);
        DaoHelper.createTable(database.getWriteDatabase(), new BrasaBexTable(), "tb_special_for_chapter");
    }

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile BrasaBexDao instance;

    /**
     * Builds an unsaved item owned by the current account's puid; the chapter count is not set
     * here, so it keeps the item's default until the caller sets it.
     */
    public static SpecialForChapterItem createItem(String specialId, String downloadUrl, int status) {
        SpecialForChapterItem log = new SpecialForChapterItem();
        log.setStatus(status);
        log.setDownloadUrl(downloadUrl);
        log.setSpecialId(specialId);
        log.setPuid(AccountManager.getInstance().getAccount().getPuid());
        return log;
    }

    /**
     * Only the first call's context is used, and its application context is kept so the shared
     * instance does not hold a caller's activity.
     */
    public static BrasaBexDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BrasaBexDao.class) {
                if (instance == null) {
                    instance = new BrasaBexDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insert(SpecialForChapterItem log) {
        return NBSSQLiteInstrumentation.insert(database.getWriteDatabase(), "tb_special_for_chapter", null, toContentValues(log));
    }

    public final ContentValues toContentValues(SpecialForChapterItem log) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", log.getPuid());
        cv.put("specialId", log.getSpecialId());
        cv.put("downloadUrl", log.getDownloadUrl());
        cv.put("chapter_count", log.getChapterCount());
        cv.put("status", log.getStatus());
        return cv;
    }

    /**
     * When StringUtils3.isEmpty reports the id empty, returns -1 without touching the database;
     * otherwise returns the number of rows deleted.
     */
    public int deleteBySpecialId(String specialId) {
        if (StringUtils3.isEmpty(specialId)) {
            return -1;
        }
        return NBSSQLiteInstrumentation.delete(database.getWriteDatabase(), "tb_special_for_chapter", getWhereClause(), new String[]{specialId});
    }

    /**
     * Maps every row whose specialId matches through MAPPER; rows of all users are returned, since
     * only specialId is filtered.
     */
    public List<SpecialForChapterItem> findBySpecialId(String specialId) {
        String sql = "SELECT * FROM tb_special_for_chapter WHERE " + getWhereClause();
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{specialId});
        return query(cursor, MAPPER);
    }

    /**
     * The single placeholder is bound by each caller's one-element argument array.
     */
    public final String getWhereClause() {
        return "specialId = ? ";
    }
}
