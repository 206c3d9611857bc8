/*
 * Keeps AppInfo records in SQLite, with one table per cataId named "app" + cataId; the constructor
 * creates that table through DaoHelper from the AppInfoTable schema. getInstance hands out one
 * cache object per cataId from a static map. Most reads, updates and deletes match on the aid,
 * owner and unitId triple, and there are extra lookups by appId or URL. toContentValues and
 * APP_INFO_MAPPER convert in opposite directions over the same AppInfoTable columns. Ordering
 * lives in siteOrder: insert places an app after the current maximum when it has no order, and
 * updateOrders renumbers a whole list inside one transaction.
 */
package app.note.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.favorite.RssDatabase;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class AppInfoCache extends BaseDao {
    /**
     * Set once in the constructor; every method takes its readable or writable database from it.
     */
    public RssDatabase dbHelper;
    /**
     * Filled lazily by getInstance; nothing in this class removes entries, so cached objects stay
     * alive for the process.
     */
    public static Map<String, AppInfoCache> instances;
    /**
     * Every query rebuilds the table name as "app" + cataId, so it must match the name the
     * constructor passed to DaoHelper.
     */
    public String cataId;

    /**
     * Reads each column by name. It must stay in step with toContentValues and AppInfoTable, or a
     * field silently comes back empty.
     */
    public static final RowMapper<AppInfo> APP_INFO_MAPPER = new AbstractRowMapper<AppInfo>() {
        @Override
        public AppInfo mapRow(Cursor c) throws SQLiteException {
            AppInfo appInfo = new AppInfo();
            appInfo.setAid(getString(c, AppInfoTable.COL_AID));
            appInfo.setAppId(getString(c, AppInfoTable.COL_APP_ID));
            appInfo.setName(getString(c, AppInfoTable.COL_APP_NAME));
            appInfo.setCataId(getString(c, AppInfoTable.COL_CATA_ID));
            appInfo.setOwner(getString(c, AppInfoTable.COL_OWNER));
            appInfo.setUnitId(getString(c, AppInfoTable.COL_UNIT_ID));
            appInfo.setOrder(getInt(c, AppInfoTable.COL_SITE_ORDER));
            appInfo.setUrl(getString(c, AppInfoTable.COL_APP_URL));
            appInfo.setAvailable(getInt(c, AppInfoTable.COL_AVAILABLE));
            appInfo.setResourceType(getInt(c, AppInfoTable.COL_RESOURCE_TYPE));
            appInfo.setDescription(getString(c, AppInfoTable.COL_DESCRIPTION));
            appInfo.setFocus(getInt(c, AppInfoTable.COL_FOCUS));
            appInfo.setLoginId(getInt(c, AppInfoTable.COL_LOGIN_ID));
            appInfo.setLogoUrl(getString(c, AppInfoTable.COL_LOGO_URL));
            appInfo.setLoginUrl(getString(c, AppInfoTable.COL_LOGIN_URL));
            appInfo.setNeedLogin(getInt(c, AppInfoTable.COL_NEED_LOGIN));
            appInfo.setProperties(getString(c, AppInfoTable.COL_PROPERTIES));
            appInfo.setUseClientTool(getInt(c, AppInfoTable.COL_USE_CLIENT_TOOL));
            appInfo.setOtherConfig(getString(c, AppInfoTable.COL_OTHER_CONFIG));
            // Only a stored 1 counts as added; 0 or any other value gives false.
            appInfo.setAdded(getInt(c, AppInfoTable.COL_ADD_STATE) == 1);
            appInfo.setUpdateTime(getLong(c, AppInfoTable.COL_UPDATE_TIME));
            appInfo.setJsonStr(getString(c, AppInfoTable.COL_JSON_STR));
            return appInfo;
        }
    };

    /**
     * Synchronized so that two threads asking for the same cataId do not both create the map or an
     * instance. A null cataId is a valid HashMap key and leads to the table "appnull".
     */
    public static synchronized AppInfoCache getInstance(Context context, String cataId) {
        if (instances == null) {
            instances = new HashMap();
        }
        AppInfoCache instance = instances.get(cataId);
        if (instance == null) {
            instance = new AppInfoCache(context, cataId);
            instances.put(cataId, instance);
        }
        return instance;
    }

    /**
     * Being public, the constructor bypasses the instances cache. For example, cataId "5" makes
     * every method use table "app5".
     */
    public AppInfoCache(Context context, String cataId) {
        this.cataId = cataId;
        this.dbHelper = RssDatabase.getInstance(context);
        DaoHelper.createTable(this.dbHelper.getWritableDb(), new AppInfoTable(), "app" + cataId);
    }

    /**
     * Matches aid alone, across all owners and units, unlike isExist.
     */
    public boolean exist(String aid) {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        return exist(NBSSQLiteInstrumentation.query(db, "app" + cataId, null, AppInfoTable.COL_AID + " = ?", new String[]{aid}, null, null, null));
    }

    /**
     * addState is always written as 1 whatever the AppInfo says, and updateTime is the moment of
     * writing, not appInfo's own update time. siteOrder comes from getOrder here, but insert
     * overwrites it.
     */
    public final ContentValues toContentValues(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put(AppInfoTable.COL_AID, appInfo.getAid());
        values.put(AppInfoTable.COL_APP_ID, appInfo.getAppId());
        values.put(AppInfoTable.COL_APP_NAME, appInfo.getName());
        values.put(AppInfoTable.COL_CATA_ID, appInfo.getCataId());
        values.put(AppInfoTable.COL_OWNER, appInfo.getOwner());
        values.put(AppInfoTable.COL_UNIT_ID, appInfo.getUnitId());
        values.put(AppInfoTable.COL_SITE_ORDER, appInfo.getOrder());
        values.put(AppInfoTable.COL_APP_URL, appInfo.getUrl());
        values.put(AppInfoTable.COL_AVAILABLE, appInfo.getAvailable());
        values.put(AppInfoTable.COL_RESOURCE_TYPE, appInfo.getResourceType());
        values.put(AppInfoTable.COL_DESCRIPTION, appInfo.getDescription());
        values.put(AppInfoTable.COL_FOCUS, appInfo.getFocus());
        values.put(AppInfoTable.COL_LOGIN_ID, appInfo.getLoginId());
        values.put(AppInfoTable.COL_LOGO_URL, appInfo.getLogoUrl());
        values.put(AppInfoTable.COL_LOGIN_URL, appInfo.getLoginUrl());
        values.put(AppInfoTable.COL_NEED_LOGIN, appInfo.getNeedLogin());
        values.put(AppInfoTable.COL_PROPERTIES, appInfo.getProperties());
        values.put(AppInfoTable.COL_USE_CLIENT_TOOL, appInfo.getUseClientTool());
        values.put(AppInfoTable.COL_OTHER_CONFIG, appInfo.getOtherConfig());
        values.put(AppInfoTable.COL_ADD_STATE, 1);//只要有这条数据，就是已经加入了应用
        values.put(AppInfoTable.COL_UPDATE_TIME, System.currentTimeMillis());
        values.put(AppInfoTable.COL_JSON_STR, appInfo.getJsonStr());
        return values;
    }

    /**
     * Returns false when no row matched. Android's query binding rejects null selection arguments,
     * so a null owner or unitId throws instead of matching.
     */
    public boolean deleteByKey(String aid, String owner, String unitId) {
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        return NBSSQLiteInstrumentation.delete(db, "app" + cataId,
                AppInfoTable.COL_AID + " = ? and " + AppInfoTable.COL_OWNER + " = ? and "
                        + AppInfoTable.COL_UNIT_ID + " = ?", new String[]{aid, owner, unitId}) > 0;
    }

    /**
     * Empties only this cataId's table, and returns false if it was already empty.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        return NBSSQLiteInstrumentation.delete(db, "app" + cataId, null, null) > 0;
    }

    /**
     * The same null-argument rule as deleteByKey applies to aid, owner and unitId.
     */
    public AppInfo getByKey(String aid, String owner, String unitId) {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        return get(NBSSQLiteInstrumentation.query(db, "app" + cataId, null, AppInfoTable.COL_AID + " = ? and " + AppInfoTable.COL_OWNER + " = ? and " + AppInfoTable.COL_UNIT_ID + " = ?", new String[]{aid, owner, unitId}, null, null, null), APP_INFO_MAPPER);
    }

    /**
     * Matches appId in any owner or unit.
     */
    public AppInfo getByAppId(String appId) {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        return get(NBSSQLiteInstrumentation.query(db, "app" + cataId, null, AppInfoTable.COL_APP_ID + " = ?", new String[]{appId}, null, null, null), APP_INFO_MAPPER);
    }

    public List<AppInfo> getList(String owner, String unitId) {
        return getList(owner, unitId, false);
    }

    /**
     * Sorted by siteOrder, ascending by default; for example, stored orders 3, 1, 2 come back as
     * 1, 2, 3, or as 3, 2, 1 with desc.
     */
    public List<AppInfo> getList(String owner, String unitId, boolean desc) {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        return query(NBSSQLiteInstrumentation.query(db, "app" + cataId, null, AppInfoTable.COL_OWNER + " = ? and " + AppInfoTable.COL_UNIT_ID + " = ?", new String[]{owner, unitId}, null, null, AppInfoTable.COL_SITE_ORDER + (desc ? " desc" : "")), APP_INFO_MAPPER);
    }

    public AppInfo getByUrl(String url) {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        return get(NBSSQLiteInstrumentation.query(db, "app" + cataId, null, AppInfoTable.COL_APP_URL + " = ?", new String[]{url}, null, null, null), APP_INFO_MAPPER);
    }

    /**
     * Returns the highest siteOrder for this owner and unit, feeding insert's default placement.
     */
    public int getMaxOrder(String owner, String unitId) {
        // The fallback applies when the database is closed or the query throws. Because it is one
        // below MAX_VALUE, insert's +1 gives Integer.MAX_VALUE instead of wrapping negative, so
        // the app lands last.
        int maxOrder = Integer.MAX_VALUE - 1;

        SQLiteDatabase db = this.dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return maxOrder;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("select max(").append(AppInfoTable.COL_SITE_ORDER).append(")");
        sb.append(" from ").append("app").append(cataId);

        ArrayList<String> args = new ArrayList();
        sb.append(" where ");
        // An empty owner becomes an "is null" test with no bound argument, so rows whose owner is
        // the empty string are not counted.
        if (StringUtils3.isEmpty(owner)) {
            sb.append(AppInfoTable.COL_OWNER + " is null");
        } else {
            args.add(owner);
            sb.append(AppInfoTable.COL_OWNER).append(" = ?");
        }
        // An empty unitId drops the unit filter, so the maximum then spans every unit of that
        // owner.
        if (!StringUtils3.isEmpty(unitId)) {
            args.add(unitId);
            sb.append(" and ").append(AppInfoTable.COL_UNIT_ID).append(" = ?");
        }

        Cursor cursor = null;
        try {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sb.toString(), args.toArray(new String[args.size()]));
            if (cursor != null) {
                // An aggregate query returns one row even when nothing matches.
                if (cursor.moveToFirst()) {
                    maxOrder = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, leaving the fallback value in place.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxOrder;
    }

    /**
     * Synchronized on this instance, so it cannot interleave with update or the order methods on
     * the same object while reading the current maximum.
     */
    public synchronized boolean insert(AppInfo appInfo) {
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        ContentValues values = toContentValues(appInfo);
        int order = appInfo.getOrder();
        // Only 0 means unset; a negative order is stored as given. For example, existing orders 2
        // and 5 give a new order of 6.
        if (order == 0) {//如果本地没有排序，则默认如下的:
            int maxOrder = getMaxOrder(appInfo.getOwner(), appInfo.getUnitId());
            // Clamps a negative maximum to 0 so the first assigned order is at least 1.
            maxOrder = Math.max(maxOrder, 0);
            order = maxOrder + 1;
        }
        values.put(AppInfoTable.COL_SITE_ORDER, Integer.valueOf(order));
        // Android's insert returns -1 on failure, which this turns into false.
        return NBSSQLiteInstrumentation.insert(db, "app" + cataId, (null), (values)) > 0;
    }

    /**
     * Same match as getByKey, but any exception, such as a null argument, is reported as false.
     */
    public boolean isExist(String aId, String owner, String unitId) {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDb();
            return exist(NBSSQLiteInstrumentation.query(db, "app" + cataId, null, AppInfoTable.COL_AID + " = ? and " + AppInfoTable.COL_OWNER + " = ? and " + AppInfoTable.COL_UNIT_ID + " = ?", new String[]{aId, owner, unitId}, null, null, null));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Like isExist, but keyed by appId; exceptions propagate here.
     */
    public boolean existsByAppId(String appId, String owner, String unitId) {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        return exist(NBSSQLiteInstrumentation.query(db, "app" + cataId, null, AppInfoTable.COL_APP_ID + " = ? and " + AppInfoTable.COL_OWNER + " = ? and " + AppInfoTable.COL_UNIT_ID + " = ?", new String[]{appId, owner, unitId}, null, null, null));
    }

    public boolean existsByUrl(String appUrl, String owner, String unitId) {
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        return exist(NBSSQLiteInstrumentation.query(db, "app" + cataId, null, AppInfoTable.COL_APP_URL + " = ? and " + AppInfoTable.COL_OWNER + " = ? and " + AppInfoTable.COL_UNIT_ID + " = ?", new String[]{appUrl, owner, unitId}, null, null, null));
    }

    /**
     * Matches the row by appInfo's aid, owner and unitId, then rewrites every column, including
     * siteOrder taken as-is (0 is not replaced as in insert), addState 1 and the current time.
     */
    public synchronized boolean update(AppInfo appInfo) {
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        ContentValues values = toContentValues(appInfo);
        return NBSSQLiteInstrumentation.update(db, "app" + cataId, (values), AppInfoTable.COL_AID + " = ? and " + AppInfoTable.COL_OWNER + " = ? and " + AppInfoTable.COL_UNIT_ID + " = ?", new String[]{appInfo.getAid(), appInfo.getOwner(), appInfo.getUnitId()}) > 0;
    }

    /**
     * Numbers the ids 1..n in list order, skipping empty ids without using up a number: ["a", "",
     * "b"] gives a=1 and b=2. The arguments come as unitId then owner, the reverse of updateOrder.
     * An empty list, or one with only empty ids, leaves result false, so nothing is committed.
     */
    public synchronized boolean updateOrders(List<String> appIdList, String unitId, String owner) {
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        if (appIdList == null || StringUtils3.isEmpty(owner)) {
            return false;
        }
        boolean result = false;
        db.beginTransaction();
        try {
            int order = 0;
            for (String appId : appIdList) {
                if (!StringUtils3.isEmpty(appId)) {
                    order++;
                    // updateOrder is also synchronized; Java monitors are reentrant, so calling it
                    // while holding this lock does not block.
                    result = updateOrder(appId, owner, unitId, order);
                    if (!result) {
                        result = false;
                        break;
                    }
                }
            }
            // Commits only when every id matched a row; one miss rolls back all earlier
            // renumbering.
            if (result) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // An exception also ends in rollback, since the transaction was never marked
            // successful.
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Matches appId, not aid. Called on its own, it writes outside any transaction.
     */
    public synchronized boolean updateOrder(String appId, String owner, String unitId, int order) {
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        ContentValues values = new ContentValues();
        values.put(AppInfoTable.COL_SITE_ORDER, Integer.valueOf(order));
        return NBSSQLiteInstrumentation.update(db, "app" + cataId, (values), AppInfoTable.COL_APP_ID + " = ? and " + AppInfoTable.COL_OWNER + " = ? and " + AppInfoTable.COL_UNIT_ID + " = ?", new String[]{appId, owner, unitId}) > 0;
    }
}
