/*
 * Stores and queries contact rows in one SQLite table per account, named ContactPersonInfo_
 * followed by the account puid, and keeps ContactPersonCache in step with what it reads and
 * writes. getInstance hands out one shared DAO for the signed-in puid. Its constructor creates or
 * upgrades the table, deletes malformed and duplicate rows, and rebuilds the unique index INDEX_ID
 * on (uid, unitFid, cata), so one person can hold several rows, one per category and unit. Lookups
 * read the cache first and store what they load. Writes build ContentValues through the
 * toContentValues family, and the batch writers wrap their loops in one transaction. Rows with
 * cata 8 are inserted for uids not yet stored, and the batch writers delete them for each uid they
 * save.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.ContactDao;
import app.social.bean.PersonInfoHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * 联系人表操作类
 */

@SuppressWarnings("ALL")
@NBSInstrumented
public class ContactPersonDao extends ContactDao {

    /**
     * Set by the two-argument constructor to ContactPersonInfo_ plus the puid; the one-argument
     * constructor does not assign it. Every statement below splices it into SQL unquoted.
     */
    public String tableName = "";
    /**
     * Puid this instance was built for; getInstance compares it with the current account's puid to
     * decide whether the shared instance can be reused.
     */
    public String puid = "";
    public static final String LOG_TAG = "ContactPersonInfoDao";
    /**
     * Shared DAO for the current account; getInstance writes it under the class lock and
     * clearInstance resets it.
     */
    public static ContactPersonDao instance;

    /**
     * Builds a DAO without naming or preparing a table; getInstance uses only the two-argument
     * constructor, which does both.
     */
    public ContactPersonDao(Context context) {
        super(context);
    }

    /**
     * Returns the shared DAO, building a new one when none exists or when the signed-in account's
     * puid differs from the current instance's. Example: after a switch from account A to account
     * B, the next call sees current.puid A, builds a DAO over ContactPersonInfo_B and replaces the
     * shared instance. Callers that kept the old reference still work on the A table. A null
     * context falls back to the application from AppLifecycleManager, and the application context
     * is what gets passed on.
     */
    public static synchronized ContactPersonDao getInstance(Context context) {
        if (context == null) {
            context = AppLifecycleManager.getInstance().getApplication();
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        ContactPersonDao current = instance;
        if (current == null || !TextUtils.equals(current.puid, puid)) {
            instance = new ContactPersonDao(context.getApplicationContext(), puid);
        }
        return instance;
    }

    // 清除单例
    public static void clearInstance() {
        // The next getInstance call builds a fresh DAO, which runs the table setup and cleanup in
        // the constructor again.
        instance = null;
    }

    /**
     * Maps every column of a full row into a ContactPersonInfo. Its column names mirror the keys
     * written by toFullContentValues, so a column added to one should be added to the other.
     */
    public static final RowMapper<ContactPersonInfo> FULL_MAPPER = new AbstractRowMapper<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo mapRow(Cursor cursor) throws SQLiteException {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setId(getInt(cursor, "id"));
            person.setUid(getString(cursor, "uid"));
            person.setPuid(getString(cursor, "puid"));
            person.setFid(getString(cursor, "fid"));
            person.setDxfid(getString(cursor, "dxfid"));
            person.setPpfid(getString(cursor, "ppfid"));
            person.setName(getString(cursor, "name"));// 名字
            person.setNick(getString(cursor, "nick"));// 昵称
            person.setCata(getInt(cursor, "cata"));
            person.setPhone(getString(cursor, "phone"));// 手机
            person.setEmail(getString(cursor, "email"));// 邮箱
            person.setFullpinyin(getString(cursor, "fullpinyin"));
            person.setSimplepinyin(getString(cursor, "simplepinyin"));
            person.setDept(getString(cursor, "dept"));
            person.setDeptID(getString(cursor, "dept_id"));
            person.setRights(getString(cursor, "rights"));
            person.setPic(getString(cursor, "pic")); // 图片
            person.setType(getInt(cursor, "type")); // 类型
            person.setSex(getInt(cursor, "sex"));
            person.setStatus(getInt(cursor, "status"));
            person.setSchoolname(getString(cursor, "schoolname"));
            person.setTopsign(getInt(cursor, "topsign"));
            person.setInsertTime(getLong(cursor, "insertTime"));
            person.setAttentionTime(getLong(cursor, "attentionTime"));
            person.setAlias(getString(cursor, "alias"));
            person.setPpath(getString(cursor, "ppath"));
            person.setUnitFid(getString(cursor, "unitFid"));
            person.setDescription(getString(cursor, "description"));
            person.setRole(getString(cursor, "role"));
            return person;
        }
    };

    /**
     * Maps only the thirteen columns needed for search result lists. id, phone, email, alias and
     * the remaining fields are left at their ContactPersonInfo defaults.
     */
    public static final RowMapper<ContactPersonInfo> SIMPLE_MAPPER = new AbstractRowMapper<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo mapRow(Cursor cursor) throws SQLiteException {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid(getString(cursor, "uid"));
            person.setPuid(getString(cursor, "puid"));
            person.setName(getString(cursor, "name"));// 名字
            person.setNick(getString(cursor, "nick"));// 昵称
            person.setDept(getString(cursor, "dept"));
            person.setRole(getString(cursor, "role"));
            person.setPic(getString(cursor, "pic"));// 图片
            person.setCata(getInt(cursor, "cata"));
            person.setSchoolname(getString(cursor, "schoolname"));
            person.setFid(getString(cursor, "fid"));
            person.setUnitFid(getString(cursor, "unitFid"));
            person.setFullpinyin(getString(cursor, "fullpinyin"));
            person.setDescription(getString(cursor, "description"));
            return person;
        }
    };

    /**
     * Prepares the per-puid table before any other method uses it: it creates the table when
     * missing, otherwise upgrades it to the ContactPersonInfoTable schema, then runs two cleanup
     * passes. The order matters. Malformed and duplicate rows are removed before a unique index is
     * created, because SQLite refuses to build a unique index over rows that already collide.
     */
    public ContactPersonDao(Context context, String puid) {
        super(context);
        SQLiteDatabase db = database.getWriteDatabase();
        tableName = "ContactPersonInfo_" + puid;
        this.puid = puid;
        LogFacade.createWriter().i(ContactPersonDao.class.getSimpleName(), "SqliteContactPersonInfoDao = " + tableName);
        if (DaoHelper.tableExists(db, tableName)) {
            DaoHelper.upgradeTable(db, new ContactPersonInfoTable(), tableName);
        } else {
            DaoHelper.createTable(db, new ContactPersonInfoTable(), tableName);
        }

        // Runs in its own try, so a failure here is only logged and does not stop the duplicate
        // removal and index steps below.
        try {
            String sql = buildDeleteErrorDataSql();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
        } catch (Exception e) {
            LogFacade.createWriter().persistent().e(LOG_TAG, "deleteErrorData = " + e);
        }

        // These four statements share one try, so an exception from any of them is logged and
        // skips the rest. When all succeed, INDEX_ID ends as a unique index on (uid, unitFid,
        // cata): it is created on (uid, fid, cata) if absent, then dropped and created again on
        // the unitFid columns.
        try {
            String sql = buildDeleteDuplicatesSql();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
            // This index is unique too, so rows that share uid, fid and cata but differ in unitFid
            // make this statement throw, which skips the drop and the unitFid index after it.
            sql = createUidFidCataIndexSql();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
            // The statement names no table. SQLite index names are unique within a database, so it
            // drops INDEX_ID from whichever table in this database holds it before the next
            // statement recreates it here.
            sql = dropIndexSql();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
            sql = createUidUnitFidCataIndexSql();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
        } catch (Exception e) {
            LogFacade.createWriter().persistent().e(LOG_TAG, "SqliteContactPersonInfoDao", e);
        }
    }

    /**
     * Builds a statement that keeps, for each (uid, unitFid, cata) group, only the row with the
     * largest rowid. Example: three rows for uid u, unitFid 10 and cata 1 with rowids 4, 9 and 12
     * leave only rowid 12. SQL GROUP BY puts NULL values in one group, so null-unit rows of the
     * same uid and cata are deduplicated as well.
     */
    public final String buildDeleteDuplicatesSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ").append(tableName).append(" where").append(" rowid not in(select").append(" max(rowid)").append(" from ").append(tableName).append(" group by uid, unitFid, cata)");
        return sql.toString();
    }

    // 获取所有的个人信息
    public List<ContactPersonInfo> getAllPersons() {
        // Returns one entry per stored row, so a person held under several categories or units
        // appears once for each. The filter skips rows whose id column is null.
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        List<ContactPersonInfo> persons = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "id is not null ", null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "id is not null ", null, null, null, null);
        }
        persons = query(cursor, FULL_MAPPER);
        return persons;
    }

    public boolean deleteAll() {
        // Empties the table and removes the sp_key_friend_md5 preference from the database's
        // context, so the table and that stored value are cleared together. It returns true on
        // completion; an error from delete is not turned into false.
        LogFacade.createWriter().persistent().i(LOG_TAG, "deleteAllContactPerson...");
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, null, null);
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, null, null);
        }
        SharedPrefsUtils.remove(database.getContext(), "sp_key_friend_md5");
        return true;
    }

    public boolean deleteUnitContactsFriendsAndFollows() {
        // Deletes rows of categories 1, 2 and 4 in one statement, leaving categories such as 8, 16
        // and 17 in place. Returns true whether or not any row matched.
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata =1 or cata =2 or cata =4", null);
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "cata =1 or cata =2 or cata =4", null);
        }
        return true;
    }

    public boolean deleteUnitContacts() {
        // Deletes only cata 1 rows and returns true whether or not any row matched.
        LogFacade.createWriter().persistent().i(LOG_TAG, "deleteUnitContactPerson...");
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata =1", null);
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "cata =1", null);
        }
        return true;
    }

    /**
     * 这里弄成同步，避免多线程问题
     */
    public synchronized boolean saveAll(int cata, List<ContactPersonInfo> persons) {
        // Passes no callback, so the caller learns only whether every valid entry was written.
        // Both this method and saveAllWithCallback lock the same instance monitor, which the
        // holding thread may enter again.
        return saveAllWithCallback(cata, persons, null);
    }

    public final String buildDeleteErrorDataSql() {
        // Builds the constructor's first cleanup statement, which removes rows whose cata is null
        // or zero or whose fullpinyin is null.
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ").append(tableName).append(" where cata is null or cata = 0 or fullpinyin is null");
        return sql.toString();
    }
    /**
     * Sets the alias on every row of the uid across all categories and units. Only when at least
     * one row changed does it reload one of those rows with FULL_MAPPER and store it in
     * ContactPersonCache, so later cached lookups see the new alias. It returns false when no row
     * has the uid, and the cache is left untouched.
     */
    public boolean updateAliasByUid(String uid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        SQLiteDatabase db = database.getWriteDatabase();
        int rowNum = 0;
        String where = "uid=?";
        String[] whereArgs = new String[]{uid};
        if (!(db instanceof SQLiteDatabase)) {
            rowNum = db.update(tableName, values, where, whereArgs);
        } else {
            rowNum = NBSSQLiteInstrumentation.update(db, tableName, values, where, whereArgs);
        }

        boolean success = rowNum > 0;
        if (success) {
            Cursor cursor = null;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=?", new String[]{uid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=?", new String[]{uid}, null, null, null);
            }
            ContactPersonInfo personInfo = get(cursor, FULL_MAPPER);
            ContactPersonCache.getInstance().put(personInfo);
        }
        return success;
    }
    /**
     * Resolves the alias from the cache first, then from the table. A cached person with an empty
     * alias does not end the search, because another row of the same uid may carry one. Example:
     * rows A with an empty alias and B with alias Li return Li and cache B. If every row's alias
     * is empty, the last row read is cached and null is returned. Null is also returned when no
     * row exists.
     */
    public String getAliasByUid(String uid) {
        ContactPersonInfo person = ContactPersonCache.getInstance().getPerson(uid);
        if (person != null) {
            if (!TextUtils.isEmpty(person.getAlias())) {
                return person.getAlias();
            }
            person = null;
        }
        if (person == null) {
            List<ContactPersonInfo> persons = null;
            SQLiteDatabase db = database.getReadDatabase();
            Cursor cursor = null;

            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=?", new String[]{uid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=?", new String[]{uid}, null, null, null);
            }
            persons = query(cursor, FULL_MAPPER);
            person = null;
            if (persons != null) {
                for (ContactPersonInfo info : persons) {
                    person = info;
                    if (!TextUtils.isEmpty(person.getAlias())) {
                        ContactPersonCache.getInstance().put(person);
                        return person.getAlias();
                    }
                }
            }
            if (person != null) {
                ContactPersonCache.getInstance().put(person);
            }
        }
        return null;
    }

    /**
     * Writes the alias into this table and into the PersonInGroup table for the same puid. The
     * return value and the cache refresh depend only on this table's update. The PersonInGroup
     * update runs even when this table has no row for the puid, and its row count is ignored.
     */
    public boolean updateAliasByPuid(String puid, String alias) {
        ContentValues values = new ContentValues();
        values.put("alias", alias);
        SQLiteDatabase db = database.getWriteDatabase();
        boolean success = false;
        String where = "puid=?";
        String[] whereArgs = new String[]{puid};
        if (!(db instanceof SQLiteDatabase)) {
            success = db.update(tableName, values, where, whereArgs) > 0;
        } else {
            success = NBSSQLiteInstrumentation.update(db, tableName, values, where, whereArgs) > 0;
        }
        String where1 = "puid=?";
        String[] whereArgs1 = new String[]{puid};
        if (!(db instanceof SQLiteDatabase)) {
            db.update("PersonInGroup", values, where1, whereArgs1);
        } else {
            NBSSQLiteInstrumentation.update(db, "PersonInGroup", values, where1, whereArgs1);
        }

        if (success) {
            Cursor cursor = null;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "puid=?", new String[]{puid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "puid=?", new String[]{puid}, null, null, null);
            }
            ContactPersonInfo personInfo = get(cursor, FULL_MAPPER);
            ContactPersonCache.getInstance().put(personInfo);
        }

        return success;
    }

    /**
     * Looks for a non-empty alias in three places, in order: the cache, PersonInGroup rows for the
     * puid mapped with FULL_MAPPER, then this table's rows. The first row found with an alias is
     * cached and its alias returned. When none has one, the row cached before returning null is
     * the last row read from this table, or from PersonInGroup if this table has no row for the
     * puid. An empty puid returns null at once.
     */
    public String getAliasByPuid(String puid) {
        if (TextUtils.isEmpty(puid)) {
            return null;
        }
        ContactPersonInfo person = ContactPersonCache.getInstance().findByPuid(puid);
        if (person != null) {
            if (!TextUtils.isEmpty(person.getAlias())) {
                return person.getAlias();
            }
            person = null;
        }
        if (person == null) {
            List<ContactPersonInfo> persons = null;
            SQLiteDatabase db = database.getReadDatabase();
            Cursor cursor = null;

            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("PersonInGroup", null, "puid=?", new String[]{puid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "PersonInGroup", null, "puid=?", new String[]{puid}, null, null, null);
            }
            persons = query(cursor, FULL_MAPPER);
            person = null;
            if (persons != null) {
                for (ContactPersonInfo info : persons) {
                    person = info;
                    if (!TextUtils.isEmpty(person.getAlias())) {
                        ContactPersonCache.getInstance().put(person);
                        return person.getAlias();
                    }
                }
            }
            // person is not reset before this query, so a PersonInGroup row found above remains
            // the fallback to cache when this table has no row for the puid.
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "puid=?", new String[]{puid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "puid=?", new String[]{puid}, null, null, null);
            }
            persons = query(cursor, FULL_MAPPER);
            if (persons != null) {
                for (ContactPersonInfo info : persons) {
                    person = info;
                    if (!TextUtils.isEmpty(person.getAlias())) {
                        ContactPersonCache.getInstance().put(person);
                        return person.getAlias();
                    }
                }
            }
            if (person != null) {
                ContactPersonCache.getInstance().put(person);
            }
        }
        return null;
    }

    /**
     * Deletes cata 2 rows whose uid is in uids. The value is spliced into the IN clause as is, so
     * it must already be a comma-separated list of SQL literals, such as 'u1','u2' or 101,102.
     */
    public void deleteFriendsByUids(String uids) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "uid in (" + uids + ") and cata =?", new String[]{"2"});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "uid in (" + uids + ") and cata =?", new String[]{"2"});
        }

    }

    /**
     * Deletes rows of categories 2 and 4 and returns true whether or not any row matched.
     */
    public boolean deleteFriendsAndFollows() {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata =2 or cata =4", null);
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "cata =2 or cata =4", null);
        }

        return true;
    }

    /**
     * Deletes the cata 17 row for one department. The first argument is matched against the puid
     * column, not uid, and dept_id must match exactly. Returns true only when at least one row was
     * deleted.
     */
    public boolean deleteDeptFriend(String uid, String dept_id) {
        SQLiteDatabase db = database.getWriteDatabase();
        int rowNum = 0;
        if (!(db instanceof SQLiteDatabase)) {
            rowNum = db.delete(tableName, "puid=? and dept_id=? and cata=17", new String[]{uid, dept_id});
        } else {
            rowNum = NBSSQLiteInstrumentation.delete(db, tableName, "puid=? and dept_id=? and cata=17", new String[]{uid, dept_id});
        }
        return rowNum > 0;
    }

    /**
     * Deletes every row of one category across all units. The int is bound as decimal text, so 16
     * is sent as "16". Always returns true.
     */
    public boolean deleteByCata(int cata) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "cata =?", new String[]{cata + ""});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "cata =?", new String[]{cata + ""});
        }

        return true;
    }

    /**
     * Deletes every row whose fid matches, in any category. Appending the empty string turns a
     * null fid into the text null, so a null argument matches rows storing that literal text, not
     * rows with a NULL fid. Always returns true.
     */
    public boolean deleteByFidValue(String fid) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "fid =?", new String[]{fid + ""});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "fid =?", new String[]{fid + ""});
        }
        return true;
    }

    /**
     * Deletes cata 1 rows with the given fid. Rows of other categories with that fid are kept,
     * unlike in deleteByFidValue. Always returns true.
     */
    public boolean deleteByFid(String fid) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "fid=? and cata=?", new String[]{fid, "1"});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "fid=? and cata=?", new String[]{fid, "1"});
        }
        return true;
    }

    /**
     * Deletes cata 1 rows whose fid is outside the given list. fid is spliced verbatim, so it must
     * be a comma-separated list of SQL literals such as 101,102. A row with a NULL fid is kept,
     * because NULL NOT IN (...) is not true in SQL.
     */
    public boolean deleteUnitPersonsExcept(String fid) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "fid not in (" + fid + ") " + " and cata=?", new String[]{"1"});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "fid not in (" + fid + ") " + " and cata=?", new String[]{"1"});
        }
        return true;
    }

    /**
     * Deletes only cata 1 rows whose uid appears in uids. The list is spliced verbatim into the IN
     * clause, as in deleteFriendsByUids. Always returns true.
     */
    public boolean deleteByUids(String uids) {
        SQLiteDatabase db = database.getWriteDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, "uid in (" + uids + ") " + " and cata=?", new String[]{"1"});
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, "uid in (" + uids + ") " + " and cata=?", new String[]{"1"});
        }
        return true;
    }

    /**
     * Deletes the given category's rows for one unit, together with that category's rows that have
     * no unit, stored either as an empty string or as NULL. Example: unitFid 200 with cata 1
     * removes cata 1 rows whose unitFid is 200, empty or NULL, and keeps cata 1 rows of unit 300.
     * Returns true only when something was deleted.
     */
    public boolean deleteByUnitFidAndCata(String unitFid, int cata) {
        SQLiteDatabase db = database.getWriteDatabase();
        int rs = 0;
        if (!(db instanceof SQLiteDatabase)) {
            rs = db.delete(tableName, "cata=? and (unitFid=? or unitFid=? or unitFid is NULL)", new String[]{"" + cata, unitFid, ""});
        } else {
            rs = NBSSQLiteInstrumentation.delete(db, tableName, "cata=? and (unitFid=? or unitFid=? or unitFid is NULL)", new String[]{"" + cata, unitFid, ""});
        }
        return rs > 0;
    }

    /**
     * Deletes every row of the uid in one unit, whatever its category. The int unit id is bound as
     * decimal text, so 200 is sent as "200". Returns true only if a row was removed.
     */
    public boolean deleteUnitPersonByUid(String uid, int unitFid) {
        SQLiteDatabase db = database.getWriteDatabase();
        LogFacade.createWriter().persistent().i(LOG_TAG, "deleteUnitPersonByUid...fid=" + unitFid + ";uid =" + uid);
        int rs = 0;
        String where = "uid=? and unitFid=?";
        String[] whereArgs = new String[]{uid, "" + unitFid};
        if (!(db instanceof SQLiteDatabase)) {
            rs = db.delete(tableName, where, whereArgs);
        } else {
            rs = NBSSQLiteInstrumentation.delete(db, tableName, where, whereArgs);
        }
        return rs > 0;
    }

    /**
     * Same deletion as deleteUnitPersonByUid but with a string unit id. For a guest account it
     * returns false without touching the table.
     */
    public boolean deleteUnitPerson(String uid, String unitFid) {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        SQLiteDatabase db = database.getWriteDatabase();
        int rs = 0;
        String where = "uid=? and unitFid=?";
        String[] whereArgs = new String[]{uid, unitFid};
        if (!(db instanceof SQLiteDatabase)) {
            rs = db.delete(tableName, where, whereArgs);
        } else {
            rs = NBSSQLiteInstrumentation.delete(db, tableName, where, whereArgs);
        }
        return rs > 0;
    }

    /**
     * Deletes rows of one category in one unit whose uid is in deptListUid. That list is spliced
     * verbatim, so it must be a comma-separated list of SQL literals. The category arrives as a
     * string and is bound as given. The deleted row count is only logged, not returned.
     */
    public void deleteUnitPersonsByUnitFid(String cata, String deptListUid, String unitFid) {
        SQLiteDatabase db = database.getWriteDatabase();
        int rowNum = 0;
        String where = "uid in (" + deptListUid + ") and cata =? " + " and  unitFid =?";
        String[] whereArgs = new String[]{cata, unitFid};
        if (!(db instanceof SQLiteDatabase)) {
            rowNum = db.delete(tableName, where, whereArgs);
        } else {
            rowNum = NBSSQLiteInstrumentation.delete(db, tableName, where, whereArgs);
        }
        LogFacade.createWriter().persistent().i(LOG_TAG, "deleteUnitPersonbyUnitFid = " + unitFid + ",us=" + deptListUid + ",delete=" + rowNum);
    }

    /**
     * Deletes rows of the given category, across all units, whose uid appears in deptListUid. The
     * list is spliced verbatim into the IN clause.
     */
    public void deleteByDeptUids(List<ContactPersonInfo> persons, String category, String deptListUid) {
        SQLiteDatabase db = database.getWriteDatabase();
        String where = "uid in (" + deptListUid + ") and cata =?";
        String[] whereArgs = new String[]{category};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, where, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, where, whereArgs);
        }

    }

    /**
     * Upserts one person under a unit and category. It first writes cata into the caller's object,
     * because toContentValuesWithUnit takes the category from the object. An existing (uid,
     * unitFid, cata) row is then overwritten with every column; otherwise insertPerson adds a new
     * row and also caches the person. A null person or an empty unitFid returns false, and any
     * exception is logged and returns false.
     */
    public synchronized boolean insertOrUpdateByUnitFid(ContactPersonInfo userInfo, String unitFid, int cata) {
        if (userInfo == null || TextUtils.isEmpty(unitFid)) {
            LogFacade.createWriter().persistent().w(LOG_TAG, "insertOrUpdateByUnitFid is empty,return false");
            return false;
        }
        boolean success = false;
        try {
            userInfo.setCata(cata);
            ContactPersonInfo ioru = getPersonByUidUnitFidCata(userInfo.getUid(), unitFid, cata);
            if (ioru != null) {
                SQLiteDatabase db = database.getWriteDatabase();
                ContentValues values = toContentValuesWithUnit(userInfo, unitFid);
                int rowNum = 0;
                String where = "uid=? and unitFid=? and cata=?";
                String[] whereArgs = new String[]{userInfo.getUid(), unitFid, "" + cata};
                if (!(db instanceof SQLiteDatabase)) {
                    rowNum = db.update(tableName, values, where, whereArgs);
                } else {
                    rowNum = NBSSQLiteInstrumentation.update(db, tableName, values, where, whereArgs);
                }
                success = rowNum > 0;
            } else {
                success = insertPerson(userInfo, unitFid);
            }
            if (!success) {
                LogFacade.createWriter().persistent().w(LOG_TAG, "insertOrUpdateByUnitFid ioru=" + ioru + ",u=" + userInfo.getUid());
            }
        } catch (Exception e) {
            LogFacade.createWriter().persistent().e(LOG_TAG, "insertOrUpdateByUnitFid e=" + e);
        }
        return success;
    }

    /**
     * Builds the partial column set that updatePerson writes. cata, dept, dept_id, type, status,
     * schoolname and topsign are left out, so an update keeps their stored values. phone is always
     * written as an empty string. unitFid and description are added only when non-empty, so an
     * empty value keeps the stored one instead of clearing it.
     */
    public final ContentValues toContentValues(ContactPersonInfo contactPerson) {
        ContentValues values = new ContentValues();
        values.put("id", contactPerson.getId());
        values.put("uid", contactPerson.getUid());
        values.put("puid", contactPerson.getPuid());
        values.put("fid", contactPerson.getFid());
        values.put("dxfid", contactPerson.getDxfid());
        values.put("ppfid", contactPerson.getPpfid());
        values.put("name", contactPerson.getName());// 名字
        values.put("nick", contactPerson.getNick());// 昵称
        values.put("phone", "");// 手机
        values.put("email", contactPerson.getEmail());// 邮箱
        values.put("fullpinyin", contactPerson.getFullpinyin());
        values.put("simplepinyin", contactPerson.getSimplepinyin());
        values.put("rights", contactPerson.getRights());// 权限标志
        values.put("pic", contactPerson.getPic()); // 图片
        values.put("sex", contactPerson.getSex());
        values.put("insertTime", contactPerson.getInsertTime());
        values.put("attentionTime", contactPerson.getAttentionTime());
        values.put("alias", contactPerson.getAlias());
        values.put("ppath", contactPerson.getPpath());
        values.put("role", contactPerson.getRole());
        if (!TextUtils.isEmpty(contactPerson.getUnitFid())) {
            values.put("unitFid", contactPerson.getUnitFid());
        }

        if (!TextUtils.isEmpty(contactPerson.getDescription())) {
            values.put("description", contactPerson.getDescription());
        }

        return values;
    }

    /**
     * Shortcut to toFullContentValues that takes the category from the person object, so callers
     * set cata on it first.
     */
    public final ContentValues toContentValuesWithUnit(ContactPersonInfo contactPerson, String unitFid) {
        return toFullContentValues(contactPerson, unitFid, contactPerson.getCata());
    }


    /**
     * Builds values for every column, with unitFid and cata taken from the arguments rather than
     * from the object. Unlike toContentValues, a null or empty unitFid or description is written
     * as is, so a replace or full update overwrites any stored value. phone is again forced to an
     * empty string.
     */
    public final ContentValues toFullContentValues(ContactPersonInfo contactPerson, String unitFid, int cata) {
        ContentValues values = new ContentValues();
        values.put("id", contactPerson.getId());
        values.put("uid", contactPerson.getUid());
        values.put("puid", contactPerson.getPuid());
        values.put("fid", contactPerson.getFid());
        values.put("dxfid", contactPerson.getDxfid());
        values.put("ppfid", contactPerson.getPpfid());
        values.put("name", contactPerson.getName());// 名字
        values.put("nick", contactPerson.getNick());// 昵称
        values.put("cata", cata);
        values.put("phone", "");// 手机
        values.put("email", contactPerson.getEmail());// 邮箱
        values.put("fullpinyin", contactPerson.getFullpinyin());
        values.put("simplepinyin", contactPerson.getSimplepinyin());
        values.put("dept", contactPerson.getDept());
        values.put("dept_id", contactPerson.getDeptID());
        values.put("rights", contactPerson.getRights());// 权限标志
        values.put("pic", contactPerson.getPic()); // 图片
        values.put("type", contactPerson.getType ()); // 类型
        values.put("sex", contactPerson.getSex());
        values.put("status", contactPerson.getStatus());
        values.put("schoolname", contactPerson.getSchoolname());
        values.put("topsign", contactPerson.getTopsign());
        values.put("insertTime", contactPerson.getInsertTime());
        values.put("attentionTime", contactPerson.getAttentionTime());
        values.put("alias", contactPerson.getAlias());
        values.put("unitFid", unitFid);
        values.put("ppath", contactPerson.getPpath());
        values.put("description", contactPerson.getDescription());
        values.put("role", contactPerson.getRole());

        return values;
    }

    /**
     * Builds the columns a UserProfile can supply. cata is written only when positive, so passing
     * 0 or a negative value leaves the stored category unchanged on update. Columns the profile
     * does not cover, such as unitFid, alias and dept_id, are not touched.
     */
    public final ContentValues toContentValuesFromProfile(UserProfile userProfile, int cata) {
        ContentValues values = new ContentValues();
        values.put("uid", userProfile.getUid());
        values.put("puid", userProfile.getPuid());
        values.put("fid", userProfile.getFid());
        values.put("name", userProfile.getName());// 名字
        values.put("nick", userProfile.getNick());// 昵称
        if (cata > 0) {
            values.put("cata", cata);
        }
        values.put("phone", "");// 手机
        values.put("email", userProfile.getEmail());// 邮箱
        values.put("dept", userProfile.getDept());
        values.put("rights", userProfile.getRights());// 权限标志
        values.put("pic", userProfile.getPic()); // 图片
        values.put("sex", userProfile.getSex());
        values.put("status", userProfile.getStatus());
        values.put("schoolname", userProfile.getSchoolname());
        values.put("role", userProfile.getRole());
        values.put("fullpinyin", userProfile.getFullpinyin());
        return values;
    }

    /**
     * Returns one row of the uid from categories 1 or 16, or null for an empty uid, no match or an
     * exception. Grouping by uid collapses the uid's matching rows into one, so when several units
     * hold the person, the returned row comes from one of them that the query does not choose. The
     * cursor is closed in finally.
     */
    public ContactPersonInfo getUnitPersonByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid = ? and cata in (1, 16)", new String[]{uid}, "uid", null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid = ? and cata in (1, 16)", new String[]{uid}, "uid", null, null);
            }

            ContactPersonInfo person = get(cursor, FULL_MAPPER);
            return person;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks the name up in the cache. On a miss it reads one row with exactly that name and passes
     * the result to the cache, even when no row was found. When several people share a name only
     * one is returned; getPersonsByName returns them all.
     */
    public ContactPersonInfo getPersonByName(String name) {
        ContactPersonInfo contactPerson = ContactPersonCache.getInstance().findByName(name);
        if (contactPerson == null) {
            SQLiteDatabase db = database.getReadDatabase();
            Cursor cursor = null;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "name=?", new String[]{name}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "name=?", new String[]{name}, null, null, null);
            }
            contactPerson = get(cursor, FULL_MAPPER);
            ContactPersonCache.getInstance().put(contactPerson);
        }
        return contactPerson;
    }

    /**
     * Cache-first lookup by puid; on a miss one matching row is read, cached and returned. An
     * exception is printed and the method returns what it had read by then. The cursor is closed
     * in finally.
     */
    public ContactPersonInfo getPersonByPuid(String puid) {
        ContactPersonInfo contactPerson = ContactPersonCache.getInstance().findByPuid(puid);
        if (contactPerson == null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = database.getReadDatabase();
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.query(tableName, null, "puid=?", new String[]{puid}, null, null, null);
                } else {
                    cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "puid=?", new String[]{puid}, null, null, null);
                }
                contactPerson = get(cursor, FULL_MAPPER);
                ContactPersonCache.getInstance().put(contactPerson);
            } catch (Exception e) {
                e.printStackTrace();
                return contactPerson;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contactPerson;
    }

    /**
     * Returns every row whose name matches exactly, one entry per row, without using the cache.
     */
    public List<ContactPersonInfo> getPersonsByName(String name) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        List<ContactPersonInfo> persons = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "name=?", new String[]{name}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "name=?", new String[]{name}, null, null, null);
        }
        persons = query(cursor, FULL_MAPPER);
        return persons;
    }

    /**
     * Returns every row whose fullpinyin equals the argument exactly, spaces included. The keyword
     * searches below strip spaces from fullpinyin before matching, so results can differ.
     */
    public List<ContactPersonInfo> getPersonsByPinyin(String pinyin) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        List<ContactPersonInfo> persons = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "fullpinyin=?", new String[]{pinyin}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "fullpinyin=?", new String[]{pinyin}, null, null, null);
        }
        persons = query(cursor, FULL_MAPPER);
        return persons;
    }

    /**
     * Reads one row of the uid in one category, in any unit, without touching the cache. Returns
     * null for an empty uid, no match or an exception.
     */
    public ContactPersonInfo getPersonByUidAndCata(String uid, int cata) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        Cursor cursor = null;
        ContactPersonInfo contactPerson = null;
        try {
            SQLiteDatabase db = database.getReadDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=? and cata=?", new String[]{uid, "" + cata}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=? and cata=?", new String[]{uid, "" + cata}, null, null, null);
            }
            contactPerson = get(cursor, FULL_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactPerson;
    }

    /**
     * Reads the row identified by uid, unitFid and cata, the triple INDEX_ID covers, so at most
     * one row matches once that index is in place. An empty uid or unitFid logs a warning and
     * returns null, and exceptions are logged and return null. The upsert methods call it to
     * choose between update and insert.
     */
    public ContactPersonInfo getPersonByUidUnitFidCata(String uid, String unitFid, int cata) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(unitFid)) {
            LogFacade.createWriter().persistent().w(LOG_TAG, "getPersonByUidAndUnitFid is empty，return");
            return null;
        }
        Cursor cursor = null;
        ContactPersonInfo contactPerson = null;
        try {
            SQLiteDatabase db = database.getReadDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=? and unitFid=? and cata=?", new String[]{uid, unitFid, "" + cata}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=? and unitFid=? and cata=?", new String[]{uid, unitFid, "" + cata}, null, null, null);
            }
            contactPerson = get(cursor, FULL_MAPPER);
        } catch (Exception e) {
            LogFacade.createWriter().persistent().e(LOG_TAG, "getPersonByUidAndUnitFid e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactPerson;
    }

    /**
     * 获取某一个人，此接口不会缓存
     */
    public final ContactPersonInfo findPersonByUid(String uid) {

        // Reads one row for the uid straight from the table. A uid with several category or unit
        // rows yields whichever row get maps. getPersonByUid and the save methods use it to test
        // existence without going through ContactPersonCache.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        ContactPersonInfo contactPerson = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=?", new String[]{uid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=?", new String[]{uid}, null, null, null);
            }
            contactPerson = get(cursor, FULL_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactPerson;
    }

    /**
     * Resolves a uid through the cache, then a special case, then the table. A uid containing the
     * signed-in account's uid followed by a slash resolves to the account's own row. Example: with
     * account uid 1001, a request for 1001/x returns the row stored for 1001 and caches nothing.
     * The test is contains, not starts-with, so 21001/x also matches. Otherwise a table hit is
     * cached before being returned.
     */
    public ContactPersonInfo getPersonByUid(String uid) {

        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        ContactPersonInfo contactPerson = ContactPersonCache.getInstance().getPerson(uid);

        if (contactPerson == null) {
            String personUid = AccountManager.getInstance().getAccount().getUid();
            if (!TextUtils.isEmpty(personUid) && uid.contains(personUid + "/")) {
                contactPerson = findPersonByUid(personUid);
                if (contactPerson != null) {
                    return contactPerson;
                }
            }
        }

        if (contactPerson == null) {
            contactPerson = findPersonByUid(uid);

            if (contactPerson != null) {
                ContactPersonCache.getInstance().put(contactPerson);
            }
        }

        return contactPerson;
    }

    /**
     * Returns all rows whose puid is in the list, one entry per row.
     * DatabaseUtils.appendEscapedSQLString quotes each value and doubles embedded single quotes,
     * so the list is built inline without bound arguments. Example: puids 7 and o'k give the
     * clause puid in ('7','o''k'). String.valueOf turns a null element into the text null. A null
     * or empty list returns a new empty list without querying.
     */
    public List<ContactPersonInfo> getPersonsByPuids(List<String> listPuid) {
        if (listPuid == null || listPuid.isEmpty()) {
            return new ArrayList<ContactPersonInfo>();
        }
        StringBuilder sbPuis = new StringBuilder();
        sbPuis.append("(");
        for (int i = 0; i < listPuid.size(); i++) {
            String puid = listPuid.get(i);
            DatabaseUtils.appendEscapedSQLString(sbPuis, String.valueOf(puid));
            if (i < listPuid.size() - 1) {
                sbPuis.append(",");
            }
        }
        sbPuis.append(")");
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        List<ContactPersonInfo> persons = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "puid in " + sbPuis.toString(), null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "puid in " + sbPuis.toString(), null, null, null, null);
        }
        persons = query(cursor, FULL_MAPPER);
        return persons;
    }

    /**
     * Same as getPersonsByPuids but matched on uid; loadPersonsByUids and loadPersonsAsync use it
     * for their batch loads.
     */
    public List<ContactPersonInfo> getPersonsByUids(List<String> listUid) {
        if (listUid == null || listUid.isEmpty()) {
            return new ArrayList<ContactPersonInfo>();
        }
        StringBuilder sbUid = new StringBuilder();
        sbUid.append("(");
        for (int i = 0; i < listUid.size(); i++) {
            String uid = listUid.get(i);
            DatabaseUtils.appendEscapedSQLString(sbUid, String.valueOf(uid));
            if (i < listUid.size() - 1) {
                sbUid.append(",");
            }
        }
        sbUid.append(")");
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        List<ContactPersonInfo> persons = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "uid in " + sbUid.toString(), null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid in " + sbUid.toString(), null, null, null, null);
        }
        persons = query(cursor, FULL_MAPPER);
        return persons;
    }

    /**
     * Builds a map keyed by uid instead of a list. When a uid has several rows, each later row
     * replaces the earlier one, so the entry holds the last row the cursor returned. Exceptions
     * are logged and the map built so far is returned; the cursor is closed in finally.
     */
    public Map<String, ContactPersonInfo> getPersonMapByUids(List<String> listUid) {
        Map<String, ContactPersonInfo> personMap = new HashMap<>();
        if (listUid == null || listUid.isEmpty()) {
            return personMap;
        }
        StringBuilder sbUid = new StringBuilder();
        sbUid.append("(");
        for (int i = 0; i < listUid.size(); i++) {
            String uid = listUid.get(i);
            DatabaseUtils.appendEscapedSQLString(sbUid, String.valueOf(uid));
            if (i < listUid.size() - 1) {
                sbUid.append(",");
            }
        }
        sbUid.append(")");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid in " + sbUid.toString(), null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid in " + sbUid.toString(), null, null, null, null);
            }
            while (cursor != null && cursor.moveToNext()) {
                ContactPersonInfo personInfo = FULL_MAPPER.mapRow(cursor);
                if (personInfo != null) {
                    personMap.put(personInfo.getUid(), personInfo);
                }
            }
        } catch (Exception e) {
            LogFacade.createWriter().persistent().e(LOG_TAG, "getPersonMapByUids e = " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return personMap;
    }

    /**
     * Returns one row per uid listed in deptListUid, which is spliced verbatim and must be a
     * comma-separated list of SQL literals. For a uid with several rows, group by uid leaves the
     * choice of row to SQLite.
     */
    public List<ContactPersonInfo> getPersonsByUidList(String selection, String deptListUid) {
        SQLiteDatabase db = database.getReadDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select *  from ").append(tableName).append(" where uid in (").append(deptListUid).append(") group by uid");
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sb.toString(), null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sb.toString(), null);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Returns rows of every category below 8 through queryPersons, so a person's rows that agree
     * on all grouped columns come back once, with cata summed.
     */
    public List<ContactPersonInfo> getContacts() {
        return queryPersons("cata<8", null);
    }
    // 获取联系人：单位通讯录或个人通讯录（好友，关注）
    public List<ContactPersonInfo> getContactsByUnitFlag(boolean isUnitContacts) {

        // Unit mode returns every cata 1 row without aggregation. The other mode goes through
        // queryPersons, which merges a person's category 2 and 4 rows when their grouped columns
        // agree and reports cata as the sum, for example 2 + 4 = 6 for someone present in both.
        String where = null;
        String[] whereArgs = null;

        SQLiteDatabase db = database.getReadDatabase();


        StringBuilder sb = new StringBuilder();
        if (isUnitContacts) {
            sb.append("select *  from ").append(tableName).append(" where cata=?");
            where = sb.toString();
            whereArgs = new String[]{"1"};
            Cursor cursor = null;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(where, whereArgs);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, where, whereArgs);
            }
            return query(cursor, FULL_MAPPER);
        } else {
            return queryPersons("cata=? or cata=?", new String[] {"2", "4"});
        }
    }

    /**
     * Writes the partial column set from toContentValues to every row with the uid, across all
     * categories and units. The cache is updated before the write and keeps the new object even
     * when no row matched. The return value is true only if at least one row changed.
     */
    public boolean updatePerson(ContactPersonInfo contactPerson) {
        ContactPersonCache.getInstance().put(contactPerson);
        ContentValues values = toContentValues(contactPerson);
        int rowNum = 0;
        SQLiteDatabase db = database.getWriteDatabase();
        String where = "uid=?";
        String[] whereArgs = new String[]{contactPerson.getUid()};
        if (!(db instanceof SQLiteDatabase)) {
            rowNum = db.update(tableName, values, where, whereArgs);
        } else {
            rowNum = NBSSQLiteInstrumentation.update(db, tableName, values, where, whereArgs);
        }
        return rowNum > 0;
    }

    /**
     * Keyword search over one group of categories: 1 and 16 for unit contacts, otherwise 2, 4 and
     * 17. Spaces in the keyword become wildcards and the pattern is wrapped in %, so zh san
     * becomes %zh%san% and matches text with zh followed later by san. fullpinyin has its spaces
     * removed before matching. Phone and email join only for keywords longer than three
     * characters, which also decides whether four or six arguments are bound. An empty keyword
     * returns null.
     */
    public List<ContactPersonInfo> searchPersonsByType(String kw, boolean isUnitContacts) {

        if (TextUtils.isEmpty(kw)) {
            return null;
        }

        String k = "%" + kw.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        if (isUnitContacts) {
            where.append("(cata =1 or cata =16) and (");
        } else {
            where.append("(cata =2 or cata =4 or cata=17) and (");
        }
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        // One argument is added per placeholder, in the order the placeholders appear; a new
        // condition needs its argument added at the same point.
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);
        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?)");
        whereArgs.add(k);
        return queryPersons(where.toString(), whereArgs.toArray(new String[0]));
    }

    /**
     * Keyword search limited to the uids in deptListUid, which is spliced verbatim. In unit mode,
     * a non-empty unitFid adds an exact unit filter whose argument is added before the keyword
     * arguments, matching its placeholder's position. Results go through queryPersonsGroupedByUid,
     * so each uid appears once. An empty keyword or uid list returns null.
     */
    public List<ContactPersonInfo> searchUnitPersonsInDept(String kw, String deptListUid, boolean isUnitContacts, String unitFid) {
        if (TextUtils.isEmpty(kw) || TextUtils.isEmpty(deptListUid)) {
            return null;
        }

        String k = "%" + kw.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        // The parenthesis opened after the uid list is closed after the alias clause, so the uid
        // filter applies to the whole category and keyword condition.
        if (!TextUtils.isEmpty(deptListUid)) {
            where.append(" uid in (" + deptListUid + ") and (");
        }
        List<String> whereArgs = new ArrayList<String>();
        if (isUnitContacts) {
            where.append("(cata =1 or cata =16) and ");
            if (!TextUtils.isEmpty(unitFid)) {
                where.append("unitFid =? and ");
                whereArgs.add(unitFid);
            }
        } else {
            where.append("(cata =2 or cata =4 or cata =17) and ");
        }
        where.append("(");

        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);
        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?)");
        if (!TextUtils.isEmpty(deptListUid)) {
            where.append(")");
        }
        whereArgs.add(k);
        return queryPersonsGroupedByUid(where.toString(), whereArgs.toArray(new String[0]));
    }

    /**
     * Runs an aggregate query that groups rows by sixteen listed columns, reports cata as the sum
     * over each group, and maps the result with FULL_MAPPER. Rows of one person that differ only
     * in unlisted columns, such as unitFid, dept_id or alias, collapse into one result. Example: a
     * person stored with cata 2 and cata 4 whose listed columns agree comes back once with cata 6.
     * where is inserted as raw SQL, and its placeholders must line up with whereArgs.
     */
    public List<ContactPersonInfo> queryPersons(String where, String[] whereArgs) {
        SQLiteDatabase db = database.getReadDatabase();
        String[] columnNames = new String[]{ "uid", "name", "id",  "fid", "puid", "nick", "phone", "email", "fullpinyin", "pic", "simplepinyin", "sex", "status", "dept", "schoolname", "description"};
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        int i = 0;
        for (; i < columnNames.length; i++) {
            sb.append(columnNames[i]);
            sb.append(",");
        }
        // The sum is given the alias cata so the mapper reads the summed value under the usual
        // column name.
        sb.append("sum(").append("cata").append(") as ").append("cata").append(" from ");
        sb.append(tableName).append(" where ").append(where).append(" group by ");
        i = 0;
        for (; i < columnNames.length; i++) {
            sb.append(columnNames[i]);
            if (i < columnNames.length - 1) {
                sb.append(",");
            }
        }
        String sql = sb.toString();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, whereArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, whereArgs);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Returns one row per uid for the given raw where clause. For a uid with several matching
     * rows, SQLite takes the column values from one of them without a defined choice. where must
     * be a complete condition, because group by is appended right after it.
     */
    public List<ContactPersonInfo> queryPersonsGroupedByUid(String where, String[] whereArgs) {
        SQLiteDatabase db = database.getReadDatabase();
        String[] columnNames = new String[]{"uid"};
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(tableName).append(" where ").append(where).append(" group by ");
        sb.append(columnNames[0]);

        String sql = sb.toString();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, whereArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, whereArgs);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Keyword search over all categories below 8, aggregated through queryPersons. Pattern and
     * argument rules match searchPersonsByType, and an empty keyword returns null.
     */
    public List<ContactPersonInfo> searchContacts(String kw) {
        if (TextUtils.isEmpty(kw)) {
            return null;
        }
        String k = "%" + kw.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        where.append("cata<8 and (");
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);
        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?)");
        whereArgs.add(k);
        return queryPersons(where.toString(), whereArgs.toArray(new String[0]));
    }


    // 通讯录搜索
    public List<ContactPersonInfo> searchPersonsInDeptList(String kw, boolean isUnitContacts,
                                                           int deptType, String deptIdValue, String deptListUid) {

        // Keyword search within a uid list and a list of units or departments. In unit mode, a
        // deptType of 1 filters unitFid against deptIdValue and any other value filters dept_id;
        // the non-unit mode always filters dept_id. deptListUid and deptIdValue are both spliced
        // verbatim and must be comma-separated SQL literals. An empty keyword or uid list returns
        // an empty list, unlike the neighbouring searches, which return null.
        if (TextUtils.isEmpty(kw) || TextUtils.isEmpty(deptListUid)) {
            return new ArrayList<ContactPersonInfo>();
        }

        String k = "%" + kw.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(deptListUid)) {
            where.append(" uid in (" + deptListUid + ") and ");
        }
        List<String> whereArgs = new ArrayList<String>();
        if (isUnitContacts) {
            if (deptType == 1) {
                where.append("(cata =1 or cata =16) and unitFid in(" + deptIdValue + ") and (");
            } else {
                where.append("(cata =1 or cata =16) and dept_id in(" + deptIdValue + ") and (");
            }
        } else {
            where.append("(cata =2 or cata =4 or cata =17) and dept_id in(" + deptIdValue + ") and (");
        }
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);
        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?)");
        whereArgs.add(k);

        return queryPersons(where.toString(), whereArgs.toArray(new String[0]));
    }

    // 在单个部门或单位内搜索
    public List<ContactPersonInfo> searchPersonsInDept(String kw, boolean isUnitContacts, int deptType, String deptIdValue) {
        // Keyword search inside one unit or department, chosen the same way as in
        // searchPersonsInDeptList. deptIdValue is spliced unquoted after the equals sign, so 123
        // is compared as a number literal and a text value must arrive already quoted. An empty
        // keyword returns null.
        if (TextUtils.isEmpty(kw)) {
            return null;
        }

        String k = "%" + kw.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        if (isUnitContacts) {
            if (deptType == 1) {
                where.append("(cata =1 or cata =16) and unitFid=" + deptIdValue + " and (");
            } else {
                where.append("(cata =1 or cata =16) and dept_id=" + deptIdValue + " and (");
            }
        } else {
            where.append("(cata =2 or cata =4 or cata =17) and dept_id=" + deptIdValue + " and (");
        }
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);
        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?)");
        whereArgs.add(k);
        return queryPersons(where.toString(), whereArgs.toArray(new String[0]));
    }

    // 在单个部门或单位内、限定 uid 范围搜索
    public List<ContactPersonInfo> searchPersonsInDeptByUids(String kw, boolean isUnitContacts, int deptType,
                                                             String deptIdValue, String deptListUid) {
        // Combines the uid-list filter of searchPersonsInDeptList with the single unit or
        // department filter of searchPersonsInDept, then aggregates through queryPersons. Returns
        // null for an empty keyword or uid list.
        if (TextUtils.isEmpty(kw) || TextUtils.isEmpty(deptListUid)) {
            return null;
        }

        String k = "%" + kw.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(deptListUid)) {
            where.append(" uid in (" + deptListUid + ") and ");
        }
        List<String> whereArgs = new ArrayList<String>();
        if (isUnitContacts) {
            if (deptType == 1) {
                where.append("(cata =1 or cata =16) and unitFid=" + deptIdValue + " and (");
            } else {
                where.append("(cata =1 or cata =16) and dept_id=" + deptIdValue + " and (");
            }
        } else {
            where.append("(cata =2 or cata =4 or cata =17) and dept_id=" + deptIdValue + " and (");
        }
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);
        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?)");
        whereArgs.add(k);
        return queryPersons(where.toString(), whereArgs.toArray(new String[0]));
    }

    /**
     * 注意，此方法只填充联系人部分字段
     */
    public List<ContactPersonInfo> searchContactsByKeyword(String kw) {
        // Keyword search over categories 1, 16, 17 and 2 that returns each uid once, filled by
        // SIMPLE_MAPPER. The keyword group sits in its own parentheses so its ORs stay separate
        // from the category ORs.
        if (TextUtils.isEmpty(kw)) {
            return null;
        }

        String k = "%" + kw.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        where.append("(");

        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);

        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?").append(") and " + " (");
        where.append("cata").append("=1 or ");
        where.append("cata").append("=16 or ");
        where.append("cata").append("=17 or ");
        where.append("cata").append("=2)");
        // This argument is for the alias placeholder appended above; the category clauses in
        // between have no placeholders, so the order still lines up.
        whereArgs.add(k);

        SQLiteDatabase db = database.getReadDatabase();
        // When min() is the only aggregate, SQLite takes the bare columns from the row that holds
        // the minimum, so each uid comes from its lowest-category row. Example: a uid stored with
        // cata 2 and 16 is returned from its cata 2 row. Results are then ordered by category.
        String sql = "select min(cata) as cata,* from " + tableName + " where " + where.toString() + " group by uid order by cata";
        String[] args = whereArgs.toArray(new String[0]);
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, args);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        }
        return query(cursor, SIMPLE_MAPPER);
    }

    /**
     * 注意，此方法只填充联系人部分字段
     */
    public List<ContactPersonInfo> searchFriendsNoUnit(String kw) {
        // Keyword search over categories 16, 17 and 2, without cata 1. Unlike
        // searchContactsByKeyword, spaces are also stripped from name before matching and rows are
        // not grouped, so a person with several matching rows appears once per row. Results are
        // sorted by fullpinyin, then name.
        if (TextUtils.isEmpty(kw)) {
            return null;
        }

        String k = "%" + kw.replace(" ", "%") + "%";
        LogFacade.createWriter().trace("kw = " + k);
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        where.append("(");

        where.append("simplepinyin like ? or replace(name,' ','') like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);

        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?").append(") and " + " (");
        where.append("cata").append("=16 or ");
        where.append("cata").append("=17 or ");
        where.append("cata").append("=2)");
        whereArgs.add(k);

        SQLiteDatabase db = database.getReadDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(tableName);
        sb.append(" where ");
        sb.append(where.toString());
        sb.append(" order by fullpinyin , name");
        String sql = sb.toString();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, whereArgs.toArray(new String[0]));
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, whereArgs.toArray(new String[0]));
        }
        LogFacade.createWriter().print("sql = " + sb.toString());
        return query(cursor, SIMPLE_MAPPER);
    }

    /**
     * 注意，此方法只填充联系人部分字段
     */
    public List<ContactPersonInfo> searchFriendsByKeyword(String kw) {
        // Same query as searchFriendsNoUnit with cata 1 added, so unit contacts are included. Rows
        // stay ungrouped and are sorted by fullpinyin, then name.
        if (TextUtils.isEmpty(kw)) {
            return null;
        }

        String k = "%" + kw.replace(" ", "%") + "%";
        LogFacade.createWriter().trace("kw = " + k);
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        where.append("(");

        where.append("simplepinyin like ? or replace(name,' ','') like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);

        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?").append(") and " + " (");
        where.append("cata").append("=1 or ");
        where.append("cata").append("=16 or ");
        where.append("cata").append("=17 or ");
        where.append("cata").append("=2)");
        whereArgs.add(k);

        SQLiteDatabase db = database.getReadDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(tableName);
        sb.append(" where ");
        sb.append(where.toString());
        sb.append(" order by fullpinyin , name");
        String sql = sb.toString();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, whereArgs.toArray(new String[0]));
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, whereArgs.toArray(new String[0]));
        }
        LogFacade.createWriter().print("sql = " + sb.toString());
        return query(cursor, SIMPLE_MAPPER);
    }

    /**
     * Counts rows, so a person with several category or unit rows counts once per row. Any
     * exception, including a missing table, yields 0.
     */
    public long countAll() {
        try {
            String sql = "select count(*) from " + tableName;
            SQLiteDatabase db = database.getReadDatabase();
            Cursor cursor = null;
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, null);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            }
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            cursor.close();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Counts rows, not people: unit mode counts cata 1 rows, otherwise cata 2 and 4 rows, so
     * someone stored as both 2 and 4 adds 2. Errors are printed and leave the count at 0, and the
     * cursor is closed in finally.
     */
    public int countContacts(boolean isUnitContacts) {
        String sql = null;
        String[] selectionArgs = null;
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadDatabase();
            if (isUnitContacts) {
                sql = "select count(1) from " + tableName + " where cata=?";
                selectionArgs = new String[]{"1"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, selectionArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
                }
            } else {
                sql = "select count(1) from " + tableName + " where cata=? or cata=?";
                selectionArgs = new String[]{"2", "4"};
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, selectionArgs);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
                }
            }
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns every row of one category, one entry per row, with the int bound as decimal text.
     */
    public List<ContactPersonInfo> getPersonsByCata(int cata) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        List<ContactPersonInfo> persons = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "cata=?", new String[]{cata + ""}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "cata=?", new String[]{cata + ""}, null, null, null);
        }
        persons = query(cursor, FULL_MAPPER);
        return persons;
    }

    /**
     * Returns category 1 and 16 rows whose fid equals the given value. The value is spliced
     * unquoted, so it must be a numeric literal or already-quoted text.
     */
    public List<ContactPersonInfo> getPersonsByFid(String fid) {
        String where1 = "(cata =1 or cata =16) and fid=" + fid;
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        List<ContactPersonInfo> persons = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, where1, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, null, where1, null, null, null, null);
        }
        persons = query(cursor, FULL_MAPPER);
        return persons;
    }

    /**
     * 通过Uid删除
     */
    public boolean deleteFriendByUid(String uid) {
        // Deletes only the uid's cata 2 row and keeps its other categories; returns true when a
        // row was removed.
        SQLiteDatabase db = database.getWriteDatabase();
        int rowNum = 0;
        String where = "uid=? and cata=2";
        String[] whereArgs = new String[]{uid};
        if (!(db instanceof SQLiteDatabase)) {
            rowNum = db.delete(tableName, where, whereArgs);
        } else {
            rowNum = NBSSQLiteInstrumentation.delete(db, tableName, where, whereArgs);
        }
        return rowNum > 0;
    }

    /**
     * Inserts the person under unitFid with the object's own category, using toFullContentValues.
     * The cache gets the object before the insert, so it holds the person even if the insert
     * fails, and again after a successful one. Success needs a positive row id;
     * SQLiteDatabase.insert reports failure as -1.
     */
    public boolean insertPerson(ContactPersonInfo contactPerson, String unitFid) {
        ContactPersonCache.getInstance().put(contactPerson);
        ContentValues values = toContentValuesWithUnit(contactPerson, unitFid);
        boolean success = false;
        SQLiteDatabase db = database.getWriteDatabase();
        long rowId = -1;
        if (!(db instanceof SQLiteDatabase)) {
            rowId = db.insert(tableName, null, values);
        } else {
            rowId = NBSSQLiteInstrumentation.insert(db, tableName, null, values);
        }
        success = rowId > 0;
        if (success) {
            ContactPersonCache.getInstance().put(contactPerson);
        }
        return success;
    }

    /**
     * Updates every row of the uid if any row exists; otherwise inserts a new row with an empty
     * unitFid and the object's category. A null person returns false.
     */
    public boolean saveOrUpdatePerson(ContactPersonInfo contactPerson) {
        if (contactPerson == null) {
            return false;
        }
        if (findPersonByUid(contactPerson.getUid()) != null) {
            return updatePerson(contactPerson);
        }

        return insertPerson(contactPerson, "");
    }

    /**
     * 批量添加
     */
    public synchronized boolean saveAllWithCallback(int cata, List<ContactPersonInfo> persons, TaskCallback<List<ContactPersonInfo>> callback) {
        // Writes a batch of people under one category inside a single transaction. For each entry
        // with a uid, it sets cata on the caller's object, deletes that uid's cata 8 rows, then
        // either updates the uid's existing rows or inserts a new row. Only inserted people reach
        // the callback's list. A failed insert makes the result false, but the loop goes on and
        // the transaction still commits the rest; an exception in the loop rolls the whole batch
        // back.
        if (persons == null || persons.isEmpty()) {
            return false;
        }
        LogFacade.createWriter().persistent().i(LOG_TAG, "insertAll ca713--" + cata + ",list_pf--" + persons.size());
        SQLiteDatabase db = database.getWriteDatabase();
        db.beginTransaction();
        boolean success = true;
        List<ContactPersonInfo> result = new ArrayList<ContactPersonInfo>();
        try {
            for (ContactPersonInfo cp : persons) {
                if (cp == null || TextUtils.isEmpty(cp.getUid())) {
                    continue;
                }
                cp.setCata(cata);
                ContentValues values = toContentValuesWithUnit(cp, "");
                // The delete runs before the existence check, so a uid stored only as cata 8
                // counts as new and gets a fresh row in the batch category.
                NBSSQLiteInstrumentation.delete(db, tableName, "uid=? and cata =8", new String[]{cp.getUid()});
                // An existing uid goes through updatePerson, whose column set has no cata, so its
                // stored categories stay as they were; only newly inserted rows carry the batch
                // category.
                if (findPersonByUid(cp.getUid()) != null) {
                    updatePerson(cp);
                } else {
                    if (NBSSQLiteInstrumentation.insert(db, tableName, null, values) <= 0) {
                        success = false;
                        LogFacade.createWriter().persistent().e(LOG_TAG, "数据插入失败713 = " + cp.getUid());
                        continue;
                    }
                    result.add(cp);
                }
            }
            db.setTransactionSuccessful();
            // The callback runs after setTransactionSuccessful but before endTransaction. It is
            // called while the transaction is still open, and an exception it throws leaves the
            // batch committed but makes the method return false.
            if (callback != null) {
                callback.onComplete(result);
            }
        } catch (Exception e) {
            success = false;
            LogFacade.createWriter().persistent().e(LOG_TAG, "SCPID insertAll e713 = " + e);
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Stores a list of people under one unit and category with SQLite REPLACE inside one
     * transaction, then deletes the cata 8 rows of every uid written. The first failed replace
     * stops the loop and skips setTransactionSuccessful, so the whole batch rolls back and false
     * is returned. That includes the -2 that replaceRow returns for an empty unitFid. Only
     * SQLException is caught; other exceptions still end the transaction in finally and then
     * propagate.
     */
    public boolean insertAllContactOrFriends(List<ContactPersonInfo> contactPersons, String unitFid, int category) {
        if (contactPersons == null || contactPersons.isEmpty()) {
            return false;
        }
        LogFacade.createWriter().persistent().i(LOG_TAG, "insertAllContactOrFriends713 size = " + contactPersons.size() + ",cata= " + category);

        String uid = "";
        boolean success = true;

        StringBuilder sb = new StringBuilder();

        // 数据库事务
        SQLiteDatabase db = database.getWriteDatabase();
        db.beginTransaction();
        try {
            for (int j = 0, jlen = contactPersons.size(); j < jlen; j++) {

                ContactPersonInfo contactPerson = contactPersons.get(j);
                if (contactPerson == null || TextUtils.isEmpty(contactPerson.getUid())) {
                    continue;
                }
                uid = contactPerson.getUid();
                // Each uid is appended quoted, with embedded quotes doubled, and followed by a
                // comma, giving a list such as 'a','b', for the cleanup delete below.
                DatabaseUtils.appendEscapedSQLString(sb, uid);
                sb.append(",");
                if (replaceRow(db, contactPerson, unitFid, category) >= 0) {
                    continue;
                }
                success = false;
                LogFacade.createWriter().persistent().e(LOG_TAG, "insertAllContactOrFriends-flag713 = " + uid + ",unitFid=" + unitFid);
                break;
            }

            // The trailing comma is dropped and the list wrapped, giving ('a','b'). When every
            // entry was skipped the buffer is empty and no delete runs.
            if (success && sb.length() > 0) {
                if (sb.substring(sb.length() - 1, sb.length()).equals(",")) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.insert(0, "(").append(")");
                String where = "cata =8 and uid in " + sb.toString();
                NBSSQLiteInstrumentation.delete(db, tableName, where, null);
            }
            if (success) {
                db.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            success = false;
            LogFacade.createWriter().persistent().e(LOG_TAG, "insertAllContactOrFriends713+" + uid + ":e=" + e);
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 单个更新
     */
    public long replaceRow(SQLiteDatabase db, ContactPersonInfo contactPerson, String unitFid, int cata) throws SQLException {
        // Writes one full row with SQLite REPLACE, so a row colliding on a unique constraint such
        // as INDEX_ID on (uid, unitFid, cata) is deleted before the new one goes in. It returns
        // the new row id, or -1 on failure as SQLiteDatabase.replace reports it. It returns -2
        // without writing when the person, unitFid or db is missing.
        if (contactPerson == null || TextUtils.isEmpty(unitFid) || db == null) {
            return -2;
        }
        ContentValues values = toFullContentValues(contactPerson, unitFid, cata);
        long count = NBSSQLiteInstrumentation.replace(db, tableName, null, values);
        return count;

    }

    /**
     * Upserts one person under a unit and reports no result. The lookup uses the cata argument,
     * but the written values take the category from the person object. If the two differ, the
     * matched row moves to the object's category, and the insert branch also uses the object's
     * value. A null person or empty unitFid returns without writing.
     */
    public synchronized void saveUnitPerson(ContactPersonInfo contactPerson, String unitFid, int cata) throws SQLException {

        if (contactPerson == null || TextUtils.isEmpty(unitFid)) {
            return;
        }
        ContactPersonInfo person = getPersonByUidUnitFidCata(contactPerson.getUid(), unitFid, cata);
        SQLiteDatabase db = null;
        if (person != null) {
            db = database.getWriteDatabase();
            ContentValues values = toContentValuesWithUnit(contactPerson, unitFid);
            String where = "uid=? and unitFid=? and cata=?";
            String[] whereArgs = new String[]{contactPerson.getUid(), unitFid, "" + cata};
            if (!(db instanceof SQLiteDatabase)) {
                db.update(tableName, values, where, whereArgs);
            } else {
                NBSSQLiteInstrumentation.update(db, tableName, values, where, whereArgs);
            }
        } else {
            db = database.getWriteDatabase();
            ContentValues values = toContentValuesWithUnit(contactPerson, unitFid);
            if (!(db instanceof SQLiteDatabase)) {
                db.insert(tableName, null, values);
            } else {
                NBSSQLiteInstrumentation.insert(db, tableName, null, values);
            }
        }
    }

    /**
     * 批量添加
     */
    public synchronized boolean saveUnitPersons(List<ContactPersonInfo> persons, String category, String deptIdValue, String unitFid) {
        // Replaces a batch of people for one department and category inside a transaction. For
        // each uid, rows matching deptIdValue and category are deleted. Then a full row built from
        // the object is inserted, carrying the object's own cata and dept_id and the given
        // unitFid. A failed insert is logged and makes the result false, but the loop goes on and
        // the batch still commits; an exception rolls everything back.
        if (persons == null || persons.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = database.getWriteDatabase();
        db.beginTransaction();
        boolean success = true;
        long rowId = 0;
        try {
            for (ContactPersonInfo cp : persons) {
                if (cp == null || TextUtils.isEmpty(cp.getUid())) {
                    continue;
                }
                String staffId = cp.getUid();
                ContentValues values = toContentValuesWithUnit(cp, unitFid);
                NBSSQLiteInstrumentation.delete(db, tableName, "uid=? and dept_id=? and cata =?", new String[]{cp.getUid(), deptIdValue, category});
                rowId = NBSSQLiteInstrumentation.insert(db, tableName, null, values);
                if (rowId > 0) {
                    continue;
                }
                success = false;
                LogFacade.createWriter().persistent().e(LOG_TAG, "insertAll2-flag-数据插入失败713 = " + staffId + ",ca--" + category);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            LogFacade.createWriter().persistent().e(LOG_TAG, "insertAll2数据插入失败713 ca--" + category + ",ee--" + e);
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Deletes rows outside the listed units, plus malformed rows. An empty list returns true
     * without deleting. One trailing comma is dropped, so 101,102, becomes 101,102. fids is
     * spliced verbatim and must be a list of SQL literals.
     */
    public boolean deleteUnitContactsNotInFids(String fids) {
        LogFacade.createWriter().persistent().i(LOG_TAG, "deleteUnitContactNotUserByFid = " + fids);
        if (TextUtils.isEmpty(fids)) {
            return true;
        }
        SQLiteDatabase db = database.getWriteDatabase();
        if (fids.endsWith(",")) {
            fids = fids.substring(0, fids.length() - 1);
        }
        // AND binds tighter than OR, so the condition reads (unitFid not in list and cata != 8) or
        // cata is null or fullpinyin is null. cata 8 rows pass the unit test, and so do rows with
        // a NULL unitFid, because NULL NOT IN is not true. Rows with a null cata or null
        // fullpinyin are deleted in every case.
        String where = "unitFid not in (" + fids + ") and cata != ? or cata is null or fullpinyin is null";
        String[] whereArgs = new String[]{"8"};
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(tableName, where, whereArgs);
        } else {
            NBSSQLiteInstrumentation.delete(db, tableName, where, whereArgs);
        }
        return true;
    }

    /**
     * Copies a user profile into the table. When the uid already has rows, each row is updated in
     * its own category with the profile's columns; otherwise a new row is inserted with cata 8. On
     * success one of the uid's rows is read back, cached and posted to EventBus as a
     * PersonInfoHolder, so listeners receive the stored data.
     */
    public boolean insertOrUpdateFromProfile(UserProfile userProfile) {
        if (TextUtils.isEmpty(userProfile.getUid())) {
            return false;
        }
        boolean success = false;
        SQLiteDatabase db = database.getWriteDatabase();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(tableName, null, "uid=?", new String[]{userProfile.getUid()}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=?", new String[]{userProfile.getUid()}, null, null, null);
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                LogFacade.createWriter().persistent().i(LOG_TAG, "iandU count=" + cursor.getCount() + ",uid=" + userProfile.getUid());
                while (cursor.moveToNext()) {
                    int cataCol = cursor.getColumnIndex("cata");
                    // The fallback 8 applies only when the cursor has no cata column.
                    int cata = 8;
                    if (cataCol != -1) {
                        cata = cursor.getInt(cataCol);
                    }
                    ContentValues values = toContentValuesFromProfile(userProfile, cata);
                    String where = "uid=? and cata=?";
                    String[] whereArgs = new String[]{userProfile.getUid(), Integer.toString(cata)};
                    int count = 0;
                    if (!(db instanceof SQLiteDatabase)) {
                        count = db.update(tableName, values, where, whereArgs);
                    } else {
                        count = NBSSQLiteInstrumentation.update(db, tableName, values, where, whereArgs);
                    }
                    // success is overwritten on each pass, so it reflects only the last row's
                    // update. Example: rows in categories 1 and 2, where the first update changes
                    // a row and the second changes none, end with false, and no refresh or event
                    // follows.
                    if (count <= 0) {
                        success = false;
                        continue;
                    }
                    success = true;
                }
            } else {
                ContentValues values = toContentValuesFromProfile(userProfile, 8);
                if (!(db instanceof SQLiteDatabase)) {
                    success = db.insert(tableName, null, values) > 0;
                } else {
                    success = NBSSQLiteInstrumentation.insert(db, tableName, null, values) > 0;
                }

            }
            if (success) {
                Cursor cursor2 = null;
                if (!(db instanceof SQLiteDatabase)) {
                    cursor2 = db.query(tableName, null, "uid=?", new String[]{userProfile.getUid()}, null, null, null);
                } else {
                    cursor2 = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=?", new String[]{userProfile.getUid()}, null, null, null);
                }
                ContactPersonInfo contactPerson = get(cursor2, FULL_MAPPER);
                ContactPersonCache.getInstance().put(contactPerson);
                EventBus.getDefault().post(new PersonInfoHolder(contactPerson));
                cursor2.close();
            }
        } catch (Exception e) {
            LogFacade.createWriter().persistent().e(LOG_TAG, "insertOrUpdate = e ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Stores or refreshes a minimal row of uid, name and pic for an IM user. The write happens in
     * finally: with a non-null cursor, existing uid rows are updated, otherwise a cata 8 row is
     * inserted, and the return inside finally replaces any outcome of the try block. A null
     * cursor, or an exception before the cursor was obtained, ends with false and no write.
     */
    public boolean insertOrUpdateImUser(String name, String imUsername, String avatarUrl) {
        boolean success = true;
        ContentValues values = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = database.getWriteDatabase();
            String[] whereArgs = new String[]{imUsername};
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=?", whereArgs, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=?", whereArgs, null, null, null);
            }
            values = new ContentValues();
            values.put("uid", imUsername);
            values.put("name", name);
            values.put("pic", avatarUrl);
            if (cursor == null) {
                return false;
            }
        } catch (Exception e) {
            // 失败时仍按已查到的游标写入
        } finally {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    String[] whereArgs = new String[]{imUsername};
                    int rowNum = 0;
                    if (!(db instanceof SQLiteDatabase)) {
                        rowNum = db.update(tableName, values, "uid=?", whereArgs);
                    } else {
                        rowNum = NBSSQLiteInstrumentation.update(db, tableName, values, "uid=?", whereArgs);
                    }
                    if (rowNum <= 0) {
                        success = false;
                    }
                } else {
                    // cata is added only on insert, so an update keeps each existing row's
                    // category.
                    values.put("cata", 8);
                    long rowId = 0;
                    if (!(db instanceof SQLiteDatabase)) {
                        rowId = db.insert(tableName, null, values);
                    } else {
                        rowId = NBSSQLiteInstrumentation.insert(db, tableName, null, values);
                    }
                    if (rowId <= 0) {
                        success = false;
                    }
                }
                cursor.close();
                return success;
            }
        }
        return false;
    }

    /**
     * Loads the uids the cache lacks in one query and returns the rows found. It edits the
     * caller's list in place: uids already cached or marked as loading are removed, and the rest
     * are marked loading. The loop walks backwards so a removal never shifts an index it has not
     * yet visited. When nothing is left it returns null, not an empty list.
     */
    public List<ContactPersonInfo> loadPersonsByUids(List<String> listUid) {
        for (int i = listUid.size() - 1; i >= 0; --i) {
            String uid = listUid.get(i);
            ContactPersonInfo info = ContactPersonCache.getInstance().getPerson(uid);
            if (info != null || ContactPersonCache.getInstance().isLoading(uid)) {
                listUid.remove(i);
            } else {
                ContactPersonCache.getInstance().markLoading(uid);
            }
        }

        if (listUid.isEmpty()) {
            return null;
        }

        List<ContactPersonInfo> persons = getPersonsByUids(listUid);
        for (ContactPersonInfo personInfo : persons) {
            ContactPersonCache.getInstance().put(personInfo);
        }

        for (String uid : listUid) {
            ContactPersonCache.getInstance().remove(uid);
        }

        return persons;
    }

    /**
     * Applies the same filtering as loadPersonsByUids on the calling thread, then runs the query
     * and cache updates in a job from JobFactory.createBatchJob. The caller's list is trimmed here
     * and read again later by the job, so it must not be changed after the call. The listener's
     * onPostExecute receives the job's result, which is null. When nothing needs loading, the
     * listener is not called.
     */
    public void loadPersonsAsync(final List<String> listUid, final TaskListener listener, Executor executor) {

        for (int i = listUid.size() - 1; i >= 0; --i) {
            String uid = listUid.get(i);
            ContactPersonInfo info = ContactPersonCache.getInstance().getPerson(uid);
            if (info != null || ContactPersonCache.getInstance().isLoading(uid)) {
                listUid.remove(i);
            } else {
                ContactPersonCache.getInstance().markLoading(uid);
            }
        }

        if (listUid.isEmpty()) {
            return;
        }

        JobFactory.createBatchJob().submit(new BackgroundWork<String>() {
            @Override
            public String doInBackground() {
                long time = System.currentTimeMillis();

                List<ContactPersonInfo> persons = getPersonsByUids(listUid);

                for (ContactPersonInfo personInfo : persons) {
                    ContactPersonCache.getInstance().put(personInfo);
                }

                for (String uid : listUid) {
                    ContactPersonCache.getInstance().remove(uid);
                }

                long time2 = System.currentTimeMillis();
                LogFacade.createWriter().d(LOG_TAG, "loadPersonListByUidsForConversation:"+ (time2 - time) + ";   listSize:" + listUid.size() + ";" + persons.size());
                return null;
            }
        }).enqueue(new TaskCallback<String>() {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete(String s) {
                if (listener != null) {
                    listener.onPostExecute(s);
                }
            }
        });
    }

    // 获取某个部门下的人
    public List<ContactPersonInfo> getPersonsByDept(String pathValue) {

        // Returns one row per uid for the uids listed in the persons_depts table under the given
        // department id. That table's name uses the puid signed in at call time, while the contact
        // table uses this instance's puid, so the two match only while this DAO belongs to the
        // current account.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = database.getReadDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select *  from ").append(tableName).append(" where uid in (select uid from ");
        sb.append(" persons_depts_" + puid + " where deptid = ?) group by uid");
        String[] whereArgs = new String[]{pathValue};
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sb.toString(), whereArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sb.toString(), whereArgs);
        }
        return query(cursor, FULL_MAPPER);
    }

    // 获取某个部门下指定类别的人
    public List<ContactPersonInfo> getPersonsByDeptAndCata(String pathValue, int cata) {
        // Same department lookup as getPersonsByDept, also requiring the given category, which is
        // bound as decimal text.
        String category_cata = String.valueOf(cata);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        SQLiteDatabase db = database.getReadDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("select *  from ").append(tableName).append(" where uid in (select uid from ");
        sb.append(" persons_depts_" + puid + " where deptid = ?) and cata = ? group by uid");
        String[] whereArgs = new String[]{pathValue, category_cata};
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sb.toString(), whereArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sb.toString(), whereArgs);
        }
        return query(cursor, FULL_MAPPER);
    }

    /**
     * Keyword search over all categories with no category filter, grouped so each uid appears once
     * and filled by SIMPLE_MAPPER. Nothing is ANDed with the keyword ORs, so the clause needs no
     * outer parentheses. An empty keyword returns null.
     */
    public List<ContactPersonInfo> searchPersons(String kw) {
        if (TextUtils.isEmpty(kw)) {
            return null;
        }
        String k = "%" + kw.replace(" ", "%") + "%";
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        where.append("name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? or ");
        whereArgs.add(k);
        whereArgs.add(k);
        whereArgs.add(k);
        if (kw.length() > 3) {
            where.append("phone like ? or ");
            whereArgs.add(k);
            where.append("email like ?  or ");
            whereArgs.add(k);
        }
        where.append("alias like ?");
        whereArgs.add(k);
        return queryGroupedPersons(where.toString(), whereArgs.toArray(new String[0]));
    }

    /**
     * Runs select * with the raw where clause and group by uid. It differs from
     * queryPersonsGroupedByUid only in mapping with SIMPLE_MAPPER.
     */
    public List<ContactPersonInfo> queryGroupedPersons(String where, String[] whereArgs) {
        SQLiteDatabase db = database.getReadDatabase();
        String sql = "select * from " + tableName + " where " + where + " group by uid";
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, whereArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, whereArgs);
        }
        return query(cursor, SIMPLE_MAPPER);
    }

    /**
     * Builds the unique index on (uid, unitFid, cata) that the constructor leaves in place and
     * that REPLACE in replaceRow collides on.
     */
    public String createUidUnitFidCataIndexSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create unique index if not exists INDEX_ID on ");
        sb.append(tableName);
        sb.append("(uid,unitFid,cata)");
        return sb.toString();
    }

    /**
     * Drops INDEX_ID without naming a table, which is enough because SQLite index names are unique
     * within a database.
     */
    public String dropIndexSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("drop index if exists INDEX_ID");
        return sb.toString();
    }

    /**
     * Builds a unique index on (uid, fid, cata) under the same INDEX_ID name, so it and the
     * unitFid index cannot both exist. The constructor creates this one first, then drops it and
     * creates the unitFid one.
     */
    public String createUidFidCataIndexSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("create unique index if not exists INDEX_ID on ");
        sb.append(tableName);
        sb.append("(uid,fid,cata)");
        return sb.toString();
    }

    /**
     * True when the uid has a row in the given unit under any category. Returns false for empty
     * input, no match or an exception, which is printed.
     */
    public boolean hasPersonByUidAndUnitFid(String uid, String unitFid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(unitFid)) {
            return false;
        }
        Cursor cursor = null;
        ContactPersonInfo contactPerson = null;
        try {
            SQLiteDatabase db = database.getReadDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(tableName, null, "uid=? and unitFid=?", new String[]{uid, unitFid}, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, tableName, null, "uid=? and unitFid=?", new String[]{uid, unitFid}, null, null, null);
            }
            contactPerson = get(cursor, FULL_MAPPER);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactPerson != null;
    }
}
