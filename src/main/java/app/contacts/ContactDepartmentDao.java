/*
 * Keeps department/channel records (ContactsDepartmentInfo) in one SQLite table per account, named
 * from the account's puid. The puid constructor creates or upgrades that table, deletes rows that
 * repeat (creatorid, id, fid), then adds a unique index on those three columns. getInstance caches
 * one DAO and rebuilds it when the current account's puid changes. Reads filter on the custom flag
 * (1 or not 1), the open flag (2 or not 2), level, fid, pid, ppath and LIKE patterns over name and
 * pinyin, and CURSOR_MAPPER turns each row into an object. Writes build rows with toContentValues,
 * and insertOrUpdate picks update or insert by looking up the id first.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.content.GsonHolder;
import app.database.ContactDao;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class ContactDepartmentDao extends ContactDao {
    /**
     * Tag for the logger() calls below; the constructor logs under the class's simple name
     * instead.
     */
    public static final String TAG = "SqliteContactDepartmentInfoDao";
    //每个用户使用独立的表
    public String tableName = "";
    /**
     * getInstance compares this with the current account's puid to decide whether the cached DAO
     * still fits.
     */
    public String puid = "";
    /**
     * Written by getInstance and reset by clearInstance; at most one cached DAO exists at a time.
     */
    public static ContactDepartmentDao instance;

    /**
     * Does no table setup and leaves tableName and puid empty.
     */
    public ContactDepartmentDao(Context context) {
        super(context);
    }

    /**
     * Order matters: the name is derived first, then the table is made to exist, then duplicates
     * are removed, and only then is the unique index created. For example, puid "7" gives the
     * table contact_department_7.
     */
    public ContactDepartmentDao(Context context, String puid) {
        super(context);
        // Uses the write handle from the inherited database helper, because the setup below
        // changes the schema and data.
        SQLiteDatabase db = database.getWriteDatabase();

        tableName = "contact_department_" + puid;
        this.puid = puid;
        LogFacade.createWriter().i(ContactDepartmentDao.class.getSimpleName() , "SqliteContactDepartmentInfoDao = " + tableName);
        //根据表是否已存在分别处理
        if(DaoHelper.tableExists(db,tableName)) {
            // upgradeTable and createTable both take the ContactDepartmentTable schema; which one
            // runs depends only on DaoHelper.tableExists.
            DaoHelper.upgradeTable(db, new ContactDepartmentTable(), tableName);
        } else {
            DaoHelper.createTable(db, new ContactDepartmentTable(), tableName);
        }

        // Deduplication and indexing share one try block, so if the delete throws, no index is
        // built and the constructor still returns normally.
        try {
            // Duplicates must be gone before the index step, because SQLite refuses to create a
            // unique index over rows that already repeat (creatorid, id, fid).
            String execSQL = buildDeduplicateSql();
            // db is declared as SQLiteDatabase, so this test is true for any non-null handle, and
            // the call goes through the NBSSQLiteInstrumentation wrapper; the same pattern recurs
            // in every method below.
            if (db instanceof SQLiteDatabase){
                NBSSQLiteInstrumentation.execSQL(db,execSQL);
            }else {
                db.execSQL ( execSQL );
            }
            String indexSql = createIndexSql();
            if (db instanceof SQLiteDatabase){
                NBSSQLiteInstrumentation.execSQL(db,indexSql);
            }else {
                db.execSQL ( indexSql );
            }
        } catch (Exception e) {
            // A failure here is only logged; the DAO stays usable, but without the uniqueness
            // guarantee if the index was not built.
            LogFacade.createWriter().log("Exception = " + e.toString());
        }
    }

    /**
     * Synchronized on the class so two callers cannot each build a DAO for the same account. If
     * the cached DAO was built for puid A and the account is now B, a new DAO on
     * contact_department_B replaces it; TextUtils.equals also treats two nulls as equal.
     */
    public static synchronized ContactDepartmentDao getInstance(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        //实例为空或puid变化时重新创建
        if (instance == null || !TextUtils.equals(instance.puid, puid)) {
            // Passes the application context so the cached DAO does not hold on to the caller's
            // shorter-lived context.
            instance = new ContactDepartmentDao(context.getApplicationContext(), puid);
        }
        return instance;
    }

    //清除dao实例
    public static void clearInstance(){
        // The next getInstance call builds a new DAO and runs the table setup again.
        instance = null;
    }

    public final String getTableName() {
        return tableName;
    }

    /**
     * 按关键字搜索频道
     */
    public List<ContactsDepartmentInfo> searchContacts(String keyWord, boolean isUnitContact) {
        // Spaces in the keyword become % wildcards, and the result is wrapped in %. For example,
        // "li ming" becomes "%li%ming%", which matches "li xiao ming". keyWord must not be null,
        // because replace is called on it.
        String queryWord = "%" + keyWord.replace(" ", "%") + "%";
        SQLiteDatabase db = database.getReadDatabase();

        Cursor cursor;
        // open!=2 also drops open channels, which only searchOpenContacts returns. Spaces are
        // stripped from fullpinyin, so a keyword typed without spaces can still match full pinyin
        // stored with spaces.
        if(isUnitContact) { //单位通讯录，排除自定义频道
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }
        }
        else {//只返回自定义频道
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "custom =? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "custom =? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }
        }
        // The inherited query helper maps every row of the cursor with CURSOR_MAPPER.
        return query(cursor, CURSOR_MAPPER);
    }

    /**
     * Deletes only the non-custom rows of one fid; custom rows with the same fid stay. Returns
     * true when at least one row was removed.
     */
    public boolean deleteUnitDept(String fid) {
        LogFacade.createWriter().logger().i(TAG, "deleteUnitDept fid = "+fid);
        String whereClause = "custom!=?  and fid=?";
        SQLiteDatabase db = database.getWriteDatabase();
        int effectedRowCount;

        if (db instanceof SQLiteDatabase){
            effectedRowCount = NBSSQLiteInstrumentation.delete(db, getTableName(), whereClause, new String[]{"1",fid});
        }else {
            effectedRowCount = db.delete(getTableName(), whereClause, new String[]{"1",fid});
        }
        return effectedRowCount > 0;
    }

    /**
     * 按关键字查询自定义频道
     */
    public List<ContactsDepartmentInfo> searchCustomContacts(String keyWord) {
        // replace runs before the emptiness check, so keyWord must still be non-null even though
        // an empty one is allowed.
        String queryWord = "%" + keyWord.replace(" ", "%") + "%";
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;
        try {
            // For an empty keyword, no query runs and cursor is still null when it reaches query.
            if (!TextUtils.isEmpty(keyWord)) {
                //按条件搜索
                if (db instanceof SQLiteDatabase){
                    cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                            null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                            null, null, null);
                }else {
                    cursor = db.query(getTableName(),
                            null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                            null, null, null);
                }
            }
        } catch (Exception e) {
        }
        return query(cursor, CURSOR_MAPPER);
    }

    /**
     * 查询open=2的频道，关键字为空时返回全部
     */
    public List<ContactsDepartmentInfo> searchOpenContacts(String keyWord) {
        // Returns rows with open=2 whatever their custom flag. An empty keyword skips the LIKE
        // filter and returns all of them, but keyWord must still be non-null for replace.
        String queryWord = "%" + keyWord.replace(" ", "%") + "%";
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = null;

        if (!TextUtils.isEmpty(keyWord)) {
            //按条件搜索
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "open=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"2", queryWord, queryWord, queryWord},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "open=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"2", queryWord, queryWord, queryWord},
                        null, null, null);
            }
        }
        else//返回全部
        {
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "open=?", new String[]{"2"},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "open=?", new String[]{"2"},
                        null, null, null);
            }
        }
        return query(cursor, CURSOR_MAPPER);
    }

    /**
     * Returns level-1 rows only. Unlike queryTopLevelByFid, neither branch here filters out open=2
     * rows.
     */
    public List<ContactsDepartmentInfo> queryTopLevel(boolean isUnitContact){
        // The lock is this DAO instance, shared with queryByFid, insertOrUpdate, update and
        // insert.
        synchronized (this) {
            SQLiteDatabase db = database.getReadDatabase();
            Cursor cursor;
            if(isUnitContact) { //单位顶级分组，只显示单位
                if (db instanceof SQLiteDatabase){
                    cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                            null, "level=? and custom!=?", new String[]{"1", "1"},
                            null, null, null);
                }else {
                    cursor = db.query(getTableName(),
                            null, "level=? and custom!=?", new String[]{"1", "1"},
                            null, null, null);
                }
            }
            else { //自定义顶级分组，只显示自定义频道
                if (db instanceof SQLiteDatabase){
                    cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                            null, "level=? and custom=?", new String[]{"1", "1"},
                            null, null, null);
                }else {
                    cursor = db.query(getTableName(),
                            null, "level=? and custom=?", new String[]{"1", "1"},
                            null, null, null);
                }
            }

            return query(cursor, CURSOR_MAPPER);
        }
    }

    /**
     * Produces "id = ?", used by exist, getById, removeById and update to match rows on the id
     * column alone.
     */
    public final String getIdWhereClause(){
        String idName = "id";
        return new StringBuilder().append(idName).append(" = ?").toString();
    }



    /**
     * Reads columns by name and mirrors toContentValues one for one, so a column added there must
     * also be read here. The config column holds JSON text and is handed over unparsed through
     * setDeptConfigJson.
     */
    public static final RowMapper<ContactsDepartmentInfo> CURSOR_MAPPER = new AbstractRowMapper<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo mapRow(Cursor cursor) throws SQLiteException {
            ContactsDepartmentInfo contactsInfo = new ContactsDepartmentInfo();
            contactsInfo.setId(getString(cursor, "id"));
            contactsInfo.setName(getString(cursor, "name"));
            contactsInfo.setLevel(getInt(cursor, "level"));
            contactsInfo.setPid(getString(cursor, "pid"));
            contactsInfo.setType(getInt(cursor, "type"));
            contactsInfo.setCustom(getInt(cursor, "custom"));
            contactsInfo.setCreatorid(getInt(cursor, "creatorid"));
            contactsInfo.setUsercount(getInt(cursor, "usercount"));
            // toContentValues writes this column from the Gson serialization of getDeptConfig.
            contactsInfo.setDeptConfigJson(getString(cursor, "config"));
            contactsInfo.setFid(getString(cursor, "fid"));
            contactsInfo.setOpen(getInt(cursor, "open"));
            contactsInfo.setUnit(getString(cursor, "unit"));
            contactsInfo.setFullpinyin(getString(cursor, "fullpinyin"));
            contactsInfo.setSimplepinyin(getString(cursor, "simplepinyin"));
            contactsInfo.setPpath(getString(cursor, "ppath"));
            contactsInfo.setHideUser(getInt(cursor, "hideUser"));

            return contactsInfo;
        }
    };

    /**
     * Returns the rows of one fid that are neither custom (custom!=1) nor open (open!=2), under
     * the same instance lock as the other synchronized reads.
     */
    public List<ContactsDepartmentInfo> queryByFid(String fid) {
        synchronized (this) {
            SQLiteDatabase db = database.getReadDatabase();

            Cursor cursor;
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "fid=? and custom!=? and open!=?", new String[]{fid, "1", "2"},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "fid=? and custom!=? and open!=?", new String[]{fid, "1", "2"},
                        null, null, null);
            }

            return query(cursor, CURSOR_MAPPER);
        }
    }


    /**
     * 按关键字搜索频道，非单位通讯录时可按ppath限定范围
     */
    public List<ContactsDepartmentInfo> searchContactsByPpath(String keyWord, boolean isUnitContact, String ppath) {
        // As in the other searches, keyWord must be non-null, and its spaces become wildcards.
        String queryWord = "%" + keyWord.replace(" ", "%") + "%";
        SQLiteDatabase db = database.getReadDatabase();

        Cursor cursor;
        // When isUnitContact is true, ppath is ignored entirely.
        if(isUnitContact) { //单位通讯录，排除自定义频道
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "custom!=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }
        }
        else if (!TextUtils.isEmpty(ppath)) {//按ppath查询
            // The LIKE matches rows whose ppath contains the given path, and "ppath != ?" drops
            // the row whose ppath equals it exactly. For example, "p1" becomes "%p1%": a row with
            // ppath "p1" is excluded, and one with "p1p2" is kept.
            String ppathQuery = "%" + ppath.replace(" ", "%") + "%";
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)", new String[]{"1", "2", queryWord, queryWord, queryWord, ppathQuery, ppath},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)", new String[]{"1", "2", queryWord, queryWord, queryWord, ppathQuery, ppath},
                        null, null, null);
            }
        }
        else {//只返回自定义频道
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }
        }
        return query(cursor, CURSOR_MAPPER);
    }


    /**
     * 在单位内按关键字搜索频道
     */
    public List<ContactsDepartmentInfo> searchContactsInDept(String keyWord, boolean isUnitContact, String fid, String ppath) {
        // Same keyword rule as the other searches: keyWord must be non-null, and each space
        // becomes a wildcard.
        String queryWord = "%" + keyWord.replace(" ", "%") + "%";

        // Left empty when there is no ppath; only the ppath branch below binds it.
        String ppathQuery = (!TextUtils.isEmpty(ppath)) ? "%"+ ppath.replace(" ", "%") + "%" : "";
        SQLiteDatabase db = database.getReadDatabase();

        Cursor cursor;
        if(isUnitContact) { //单位通讯录，排除自定义频道
            // In the unit branch, fid always limits the results; a non-empty ppath narrows them
            // further to rows whose ppath contains it but is not equal to it.
            if (!TextUtils.isEmpty(ppath)){//按ppath查询
                if (db instanceof SQLiteDatabase){
                    cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                            null, "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)", new String[]{"1", "2", fid, queryWord, queryWord, queryWord, ppathQuery, ppath},
                            null, null, null);
                }else {
                    cursor = db.query(getTableName(),
                            null, "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? ) and ppath like ? and (ppath != ? or ppath is null)", new String[]{"1", "2", fid, queryWord, queryWord, queryWord, ppathQuery, ppath},
                            null, null, null);

                }

            }else {//按fid查询
                if (db instanceof SQLiteDatabase){
                    cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                            null, "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", fid, queryWord, queryWord, queryWord},
                            null, null, null);
                }else {
                    cursor = db.query(getTableName(),
                            null, "custom!=? and open!=? and fid=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", fid, queryWord, queryWord, queryWord},
                            null, null, null);
                }
            }
        }
        else {//只返回自定义频道
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "custom=? and open!=? and (name like ? or simplepinyin like ? or replace(fullpinyin,' ','') like ? )", new String[]{"1", "2", queryWord, queryWord, queryWord},
                        null, null, null);
            }
        }
        return query(cursor, CURSOR_MAPPER);
    }


    /**
     * Both branches drop open=2 rows, which queryTopLevel does not. Only the unit branch uses fid.
     */
    public List<ContactsDepartmentInfo> queryTopLevelByFid(boolean isUnitContact, String fid) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor;
        if(isUnitContact) { //单位顶级分组，只显示单位
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "level=? and custom!=? and fid=? and open!=?", new String[]{"1", "1", fid, "2"},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "level=? and custom!=? and fid=? and open!=?", new String[]{"1", "1", fid, "2"},
                        null, null, null);
            }
        }
        else { //自定义顶级分组，只显示自定义频道，不按fid过滤
            if (db instanceof SQLiteDatabase){
                cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                        null, "level=? and custom=?  and open!=?", new String[]{"1", "1", "2"},
                        null, null, null);
            }else {
                cursor = db.query(getTableName(),
                        null, "level=? and custom=?  and open!=?", new String[]{"1", "1", "2"},
                        null, null, null);
            }
        }
        return query(cursor, CURSOR_MAPPER);
    }

    /**
     * Removes every non-custom row in the table across all fids and returns true whatever the row
     * count.
     */
    public boolean deleteNonCustomDepts() {
        LogFacade.createWriter().logger().i(TAG, "deleteUnitAllDept...");
        String whereClause = "custom!=?";
        SQLiteDatabase db = database.getWriteDatabase();
        if (db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.delete(db, getTableName(), whereClause, new String[]{"1"});
        }else {
            db.delete(getTableName(), whereClause, new String[]{"1"});
        }
        return true;
    }

    /**
     * Removes only custom rows whose pid is "-1"; custom rows with any other pid stay. Returns
     * true whatever the row count.
     */
    public boolean deleteTopSelfDepts() {
        LogFacade.createWriter().logger().i(TAG, "deleteStairSelfDept..");
        String whereClause = "custom=?  and pid=?";
        SQLiteDatabase db = database.getWriteDatabase();
        if (db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.delete(db, getTableName(), whereClause, new String[]{"1", "-1"});
        }else {
            db.delete(getTableName(), whereClause, new String[]{"1", "-1"});
        }
        return true;
    }

    /**
     * Removes every custom row and returns true whatever the row count.
     */
    public boolean deleteCustomDepts() {
        String whereClause = "custom=?";
        SQLiteDatabase db = database.getWriteDatabase();
        if (db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.delete(db, getTableName(), whereClause, new String[]{"1"});
        }else {
            db.delete(getTableName(), whereClause, new String[]{"1"});
        }
        return true;
    }

    /**
     * Keeps only rows whose fid is in the comma-separated list, whatever their custom flag. Rows
     * with a null fid are not deleted, because NOT IN against NULL is not true in SQL.
     */
    public boolean deleteNotExistDepts(String fids) {
        // An empty or null list deletes nothing and still reports true.
        if(TextUtils.isEmpty(fids)) {
            return true;
        }

        // Only one trailing comma is stripped: "f1,," becomes "f1,", which splits into "f1" and an
        // empty string, and the empty string is then bound as a value.
        if(fids.endsWith(",")) {
            fids = fids.substring(0, fids.length()-1);
        }

        LogFacade.createWriter().logger().i(TAG, "deleteNotExistDept.."+fids);
        //每个fid以参数绑定，不直接拼入SQL
        String[] fidArgs = fids.split(",", -1);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < fidArgs.length; i++) {
            fidArgs[i] = fidArgs[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String whereClause = "fid not in ("+placeholders+")";
        SQLiteDatabase db = database.getWriteDatabase();
        if (db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.delete(db, getTableName(), whereClause, fidArgs);
        }else {
            db.delete(getTableName(), whereClause, fidArgs);
        }
        return true;
    }

    /**
     * A null where clause deletes every row in this account's table; true is returned whatever the
     * row count.
     */
    public boolean deleteAll() {
        LogFacade.createWriter().logger().i(TAG, "deleteAll...");
        SQLiteDatabase db = database.getWriteDatabase();
        if (db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.delete(db, getTableName(), null, null);
        }else {
            db.delete(getTableName(), null, null);
        }
        return true;
    }

    public boolean insertOrUpdate(ContactsDepartmentInfo contactsInfo) {
        // Guests and null input write nothing and return false.
        if(AccountManager.getInstance().isGuest() || contactsInfo == null) {//游客或者空值不需要处理
            LogFacade.createWriter().logger().i(TAG, "insertOrUpdate..null..");
            return false;
        }

        // The lock keeps the existence check and the following write together against the other
        // synchronized methods of this instance. The check uses id only, so an existing id sends
        // the record to update even when its fid differs.
        synchronized(this) {
            if (exist(contactsInfo.getId())) {
                return update(contactsInfo);
            } else {
                return insert(contactsInfo);
            }
        }
    }

    /**
     * Puts each field into the column with the same name; CURSOR_MAPPER reads the columns back in
     * the same set.
     */
    public final ContentValues toContentValues(ContactsDepartmentInfo contactsInfo) {
        ContentValues values = new ContentValues();
        values.put("id", contactsInfo.getId());
        values.put("name", contactsInfo.getName());
        values.put("level",contactsInfo.getLevel());
        values.put("pid", contactsInfo.getPid());
        values.put("type",contactsInfo.getType());
        values.put("custom",contactsInfo.getCustom());
        values.put("creatorid",contactsInfo.getCreatorid());
        values.put("usercount",contactsInfo.getUsercount());
        // The config object is stored as Gson JSON text and comes back as a string through
        // setDeptConfigJson.
        values.put("config", GsonHolder.gson().toJson(contactsInfo.getDeptConfig()));
        values.put("fid",contactsInfo.getFid());
        values.put("open",contactsInfo.getOpen());
        values.put("unit",contactsInfo.getUnit());
        values.put("fullpinyin",contactsInfo.getFullpinyin());
        values.put("simplepinyin",contactsInfo.getSimplepinyin());
        values.put("ppath",contactsInfo.getPpath());
        values.put("hideUser",contactsInfo.getHideUser());

        return values;
    }

    /**
     * Builds an id-only query and lets the inherited exist(Cursor) decide from that cursor.
     */
    public boolean exist(String id) {
        SQLiteDatabase db = database.getReadDatabase();
        String tableName = getTableName();
        String idClause = getIdWhereClause();

        Cursor cursor;
        if (db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, tableName,
                    null, idClause, new String[]{id},
                    null, null, null);
        }else {
            cursor = db.query(tableName,
                    null, idClause, new String[]{id},
                    null, null, null);
        }

        return exist(cursor);
    }

    /**
     * Uses the same id-only clause as exist; the inherited get turns the cursor into a single
     * ContactsDepartmentInfo with CURSOR_MAPPER.
     */
    public ContactsDepartmentInfo getById(String contactId) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor;
        if (db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                    null, getIdWhereClause(), new String[]{contactId},
                    null, null, null);
        }else {
            cursor = db.query(getTableName(),
                    null, getIdWhereClause(), new String[]{contactId},
                    null, null, null);
        }

        return get(cursor, CURSOR_MAPPER);
    }

    /**
     * Deletes every row with this id, across fids and custom flags. Returns true when at least one
     * row was removed.
     */
    public boolean removeById(String departmentId) {
        LogFacade.createWriter().logger().i(TAG, "removeById..." + departmentId);
        SQLiteDatabase db = database.getReadDatabase();
        int effectedRowCount;

        if (db instanceof SQLiteDatabase){
            effectedRowCount = NBSSQLiteInstrumentation.delete(db, getTableName(), getIdWhereClause(), new String[]{departmentId});
        }else {
            effectedRowCount = db.delete(getTableName(), getIdWhereClause(), new String[]{departmentId});
        }
        return effectedRowCount > 0;
    }

    /**
     * Rewrites every row that shares the id, with all columns including fid and creatorid. Returns
     * true when at least one row changed, and false for null input.
     */
    public boolean update(ContactsDepartmentInfo contactsInfo) {
        synchronized(this) {
            boolean needsRefresh = false;
            if (contactsInfo == null) {
                return needsRefresh;
            }

            LogFacade.createWriter().logger().i(TAG, "update.." + contactsInfo.getFid() + "; deptid=" + contactsInfo.getId());
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(contactsInfo);
            int effectedRowCount;

            if (db instanceof SQLiteDatabase) {
                effectedRowCount = NBSSQLiteInstrumentation.update(db, getTableName(), values, getIdWhereClause(), new String[]{contactsInfo.getId()});
            } else {
                effectedRowCount = db.update(getTableName(), values, getIdWhereClause(), new String[]{contactsInfo.getId()});
            }

            if (effectedRowCount > 0) {
                needsRefresh = true;
            }
            return needsRefresh;
        }
    }

    /**
     * SQLiteDatabase.insert returns -1 when the row is refused, for example when it repeats
     * (creatorid, id, fid) under the unique index, so only a positive row id counts as success.
     */
    public boolean insert(ContactsDepartmentInfo contactsInfo) {
        synchronized(this) {
            boolean needsRefresh = false;
            if (contactsInfo == null) {
                return needsRefresh;
            }

            LogFacade.createWriter().logger().i(TAG, "insert.." + contactsInfo.getFid() + "; deptid=" + contactsInfo.getId());
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(contactsInfo);
            long insertRowId;
            if (db instanceof SQLiteDatabase){
                insertRowId = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
            }else {
                insertRowId = db.insert(getTableName(), null, values);
            }
            if (insertRowId > 0) {
                needsRefresh = true;
            }

            return needsRefresh;
        }
    }

    /**
     * All inserts share one transaction. The first refused row stops the loop, so
     * setTransactionSuccessful is skipped and endTransaction rolls back the rows already inserted.
     * For example, with three items whose second is refused, nothing is kept and false is
     * returned.
     */
    public boolean insertAll(List<ContactsDepartmentInfo> list) {
        if(list == null || list.isEmpty()) {
            LogFacade.createWriter().logger().w(TAG, "insertAll..empty");
            return false;
        }

        SQLiteDatabase db = database.getWriteDatabase();
        boolean bsuccess = true;
        db.beginTransaction();
        try {
            for(ContactsDepartmentInfo info : list) {
                ContentValues values = toContentValues(info);
                long rawId = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
                if(rawId <= 0) {
                    LogFacade.createWriter().logger().w(TAG, "insertAll..info=" + info.getId());
                    bsuccess = false;
                    break;
                }
            }
            if(bsuccess) {
                db.setTransactionSuccessful();
            }
        } catch(Exception e) {
            LogFacade.createWriter().logger().e(TAG, "insertAll..e=" + e);
        } finally {
            // endTransaction must run on every path; otherwise the transaction would stay open on
            // the shared handle.
            db.endTransaction();
        }

        return bsuccess;
    }

    /**
     * Unlike getById, this returns every row with the id as a list, across fids and custom flags.
     */
    public List<ContactsDepartmentInfo> queryById(String id) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor;
        if (db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                    null, "id=?", new String[]{id},
                    null, null, null);
        }else {
            cursor = db.query(getTableName(),
                    null, "id=?", new String[]{id},
                    null, null, null);
        }

        return query(cursor, CURSOR_MAPPER);
    }

    /**
     * Returns the direct children of a parent, with no filter on the custom or open flag.
     */
    public List<ContactsDepartmentInfo> queryByPid(String pid) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor;
        if (db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                    null, "pid=?", new String[]{pid},
                    null, null, null);
        }else {
            cursor = db.query(getTableName(),
                    null, "pid=?", new String[]{pid},
                    null, null, null);
        }

        return query(cursor, CURSOR_MAPPER);
    }

    /**
     * Null selection and arguments return every row of this account's table.
     */
    public List<ContactsDepartmentInfo> queryAll() {
        SQLiteDatabase db = database.getReadDatabase();

        Cursor cursor;
        if (db instanceof SQLiteDatabase){
            cursor = NBSSQLiteInstrumentation.query(db, getTableName(),
                    null, null, null,
                    null, null, null);
        }else {
            cursor = db.query(getTableName(),
                    null, null, null,
                    null, null, null);
        }

        return query(cursor, CURSOR_MAPPER);
    }

    /**
     * Builds the unique index over (creatorid, id, fid). Index names are shared by the whole
     * database, so the name carries the table name; with "if not exists", each account's table
     * gets its own index once. Afterwards, any insert that repeats all three values fails, and
     * insert then returns false instead of adding a duplicate.
     */
    public String createIndexSql(){
        //避免创建重复的频道
        StringBuilder builder = new StringBuilder();
        builder.append("create unique index if not exists ");
        // For the table contact_department_7, the statement is "create unique index if not exists
        // INDEX_ID_contact_department_7 on contact_department_7(creatorid,id,fid)".
        builder.append("INDEX_ID_").append(getTableName());
        builder.append(" ");
        builder.append("on ");
        builder.append(getTableName());
        builder.append("(");
        builder.append("creatorid,");
        builder.append("id,");
        builder.append("fid");
        builder.append(")");
        return builder.toString();
    }

    //删除重复数据，每组creatorid、id、fid只保留最后一条
    public final String buildDeduplicateSql() {
        // For each (creatorid, id, fid) group, the largest rowid survives. For example, rows with
        // rowids 3 and 8 that share all three values lose rowid 3. GROUP BY puts NULLs in one
        // group, so rows that repeat with a null key column are also reduced to one.
        String tableName = getTableName();
        StringBuilder builder = new StringBuilder();
        builder.append("delete from ").append(tableName).append(" where rowid not in");
        builder.append("(");
        builder.append("select max(rowid) from ").append(tableName);
        builder.append(" group by creatorid, id, fid");
        builder.append(")");
        return builder.toString();
    }

}
