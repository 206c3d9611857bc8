/*
 * Caches HomeResource records per user in the tb_home_resource table, which the constructor
 * creates from LegacyHomeResourceTable. A row is identified by user_id, cataid and resource_key
 * together. resourceKeySelection binds that triple for exists, find, delete and update.
 * userIdSelection scopes listing, bulk deletion and replacement to a single user. toContentValues
 * and resourceReader are the write and read halves of one eight-column mapping, and
 * replaceResources swaps a user's whole set inside one transaction.
 */
package app.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.resource.home.HomeResource;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Iterator;
import java.util.List;

import app.database.MainDao;

@NBSInstrumented
public class HomeResourceDao extends MainDao {

    /**
     * Reads the eight columns by name into a new HomeResource. The column names must stay
     * identical to those written in toContentValues.
     */
    public static final RowMapper<HomeResource> resourceReader = new AbstractRowMapper<HomeResource>() {
        @Override
        public HomeResource mapRow(Cursor rs) throws SQLiteException {
            HomeResource homeResource = new HomeResource();
            homeResource.setUserId(getString(rs, "user_id"));
            homeResource.setCataid(getString(rs, "cataid"));
            homeResource.setKey(getString(rs, "resource_key"));
            homeResource.setResourceJson(getString(rs, "resource_json"));
            homeResource.setUpdateTime(getLong(rs, "update_time"));
            homeResource.setTopSign(getInt(rs, "top_sign"));
            homeResource.setOrderNumber(getInt(rs, "order_number"));
            homeResource.setRecordCount(getInt(rs, "record_count"));
            return homeResource;
        }
    };

    public HomeResourceDao(Context context) {
        super(context);
        SQLiteDatabase db = database.openWritableDatabase();
        DaoHelper.createTable(db, new LegacyHomeResourceTable(), "tb_home_resource");
    }

    /**
     * Inserts without consulting existsResource. A single row per key triple therefore depends on
     * the caller, or on constraints in LegacyHomeResourceTable.
     */
    public long insertResource(HomeResource homeResource) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toContentValues(homeResource);
        return !(db instanceof SQLiteDatabase) ? db.insert("tb_home_resource", null, values)
                : NBSSQLiteInstrumentation.insert(db, "tb_home_resource", null, values);
    }

    /**
     * Writes all eight columns, including the three key columns. updateResource therefore rewrites
     * the key with the same values it matched on.
     */
    public final ContentValues toContentValues(HomeResource homeResource) {
        ContentValues values = new ContentValues();
        values.put("user_id", homeResource.getUserId());
        values.put("cataid", homeResource.getCataid());
        values.put("resource_key", homeResource.getKey());
        values.put("resource_json", homeResource.getResourceJson());
        values.put("update_time", homeResource.getUpdateTime());
        values.put("top_sign", homeResource.getTopSign());
        values.put("order_number", homeResource.getOrderNumber());
        values.put("record_count", homeResource.getRecordCount());
        return values;
    }

    /**
     * Removes every cached resource of one user and returns the number of rows deleted.
     */
    public int deleteByUserId(String uid) {
        SQLiteDatabase db = database.openWritableDatabase();
        return !(db instanceof SQLiteDatabase)
                ? db.delete("tb_home_resource", userIdSelection(), new String[]{uid})
                : NBSSQLiteInstrumentation.delete(db, "tb_home_resource", userIdSelection(), new String[]{uid});
    }

    /**
     * Deletes only rows matching all three key parts. The argument order uid, cataid, key must
     * follow the placeholders in resourceKeySelection.
     */
    public int deleteResource(String uid, String cataid, String key) {
        SQLiteDatabase db = database.openWritableDatabase();
        return !(db instanceof SQLiteDatabase)
                ? db.delete("tb_home_resource", resourceKeySelection(), new String[]{uid, cataid, key})
                : NBSSQLiteInstrumentation.delete(db, "tb_home_resource", resourceKeySelection(),
                new String[]{uid, cataid, key});
    }

    public boolean existsResource(String uid, String cataid, String key) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("tb_home_resource", null, resourceKeySelection(),
                    new String[]{uid, cataid, key}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "tb_home_resource", null, resourceKeySelection(),
                    new String[]{uid, cataid, key}, null, null, null);
        }
        // moveToNext succeeds when at least one row matches, so the result is true for one or
        // several matches alike.
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    public HomeResource findResource(String uid, String cataid, String key) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query("tb_home_resource", null, resourceKeySelection(),
                    new String[]{uid, cataid, key}, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, "tb_home_resource", null, resourceKeySelection(),
                    new String[]{uid, cataid, key}, null, null, null);
        }
        HomeResource homeResource = null;
        // Only the first matching row is mapped. The method returns null when nothing matches.
        if (cursor.moveToNext()) {
            homeResource = resourceReader.mapRow(cursor);
        }
        cursor.close();
        return homeResource;
    }

    public List<HomeResource> listResources(String uid) {
        SQLiteDatabase db = database.openReadableDatabase();
        // Only uid is bound, since the concatenated selection contains a single placeholder. Rows
        // come back with the newest update_time first.
        String sql = "SELECT * FROM tb_home_resource WHERE " + userIdSelection() + " ORDER BY update_time DESC";
        Cursor cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, new String[]{uid})
                : NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{uid});
        // Hands the cursor and resourceReader to the query helper inherited from MainDao, which
        // builds the list.
        return query(cursor, resourceReader);
    }

    public void replaceResources(String uid, List<HomeResource> homeResources) {
        SQLiteDatabase db = database.openWritableDatabase();
        // The delete of the user's rows and the inserts of the new list are committed together.
        // Passing an empty list leaves the user with no rows.
        db.beginTransaction();
        NBSSQLiteInstrumentation.delete(db, "tb_home_resource", userIdSelection(), new String[]{uid});
        Iterator iterator = homeResources.iterator();
        while (iterator.hasNext()) {
            HomeResource homeResource = (HomeResource) iterator.next();
            NBSSQLiteInstrumentation.insert(db, "tb_home_resource", null, toContentValues(homeResource));
        }
        // Marks the work for commit. The following endTransaction then commits the delete and all
        // inserts at once.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Matches on the record's own key triple, so this can change only non-key columns. It returns
     * the count of updated rows, which is 0 when no row matches.
     */
    public int updateResource(HomeResource homeResource) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toContentValues(homeResource);
        return !(db instanceof SQLiteDatabase)
                ? db.update("tb_home_resource", values, resourceKeySelection(),
                new String[]{homeResource.getUserId(), homeResource.getCataid(), homeResource.getKey()})
                : NBSSQLiteInstrumentation.update(db, "tb_home_resource", values, resourceKeySelection(),
                new String[]{homeResource.getUserId(), homeResource.getCataid(), homeResource.getKey()});
    }

    /**
     * One-placeholder clause bound to the user id by listResources, deleteByUserId and
     * replaceResources.
     */
    public String userIdSelection() {
        return "user_id = ? ";
    }

    public String resourceKeySelection() {
        return "user_id = ? AND cataid = ? AND resource_key = ? ";
    }
}
