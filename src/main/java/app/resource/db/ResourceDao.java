/*
 * Stores and reads per-owner rows of the SQLite table "resource", mapping each to a Resource
 * identified by owner, cataId and key. Reads call db.query or rawQuery and turn rows into objects
 * through resourceMapper. Writes build rows with toContentValues and go through the
 * NBSSQLiteInstrumentation wrappers, with the batch writes run inside one transaction. The _flag
 * column holds a staging state: the list and lookup queries skip rows below zero,
 * replaceAllFlagged writes rows at -1, and syncResources later turns -1 into 0 and drops rows at
 * 1. Where a resource has no owner, several writers fill in the current account's uid for the
 * write and put the null back afterwards. Exceptions are caught and printed, so callers get an
 * empty or partial list, null, false or 0 instead of an exception.
 */
package app.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import app.database.MainDao;

@NBSInstrumented
public class ResourceDao extends MainDao {

    /**
     * This reads every column by name, so the cursor has to project all of them, as
     * ResourceTable.columnNames does. A null cursor maps to null.
     */
    public final RowMapper<Resource> resourceMapper = new AbstractRowMapper<Resource>() {
        @Override
        public Resource mapRow(Cursor c) throws SQLiteException {
            if (c != null) {
                Resource resource = new Resource();
                // Each column name here and the setter it feeds must match the key written for it
                // by toContentValues: cataId feeds setCataid, folderId feeds setCfid and resOrder
                // feeds setOrder.
                resource.setOwner(this.getString(c, "owner"));
                resource.setUnitId(this.getString(c, "unitId"));
                resource.setCataid(this.getString(c, "cataId"));
                resource.setCataName(this.getString(c, "cataName"));
                resource.setKey(this.getString(c, "key"));
                resource.setCfid(this.getLong(c, "folderId"));
                resource.setContent(this.getString(c, "content"));
                resource.setOrder(this.getInt(c, "resOrder"));
                resource.setTopsign(this.getInt(c, "topSign"));
                resource.set_flag(this.getInt(c, "_flag"));
                return resource;
            }
            return null;
        }
    };

    /**
     * Set once by getInstance; the constructor is public, so separate instances can still be built
     * with new.
     */
    public static volatile ResourceDao instance;

    public ResourceDao(Context context) {
        super(context);
    }

    /**
     * Double-checked lazy creation keeps only the application context, so an Activity passed in is
     * not held on to. The field is volatile.
     */
    public static ResourceDao getInstance(Context context){
        if(null == instance){
            synchronized (ResourceDao.class){
                if (null == instance) {
                    instance = new ResourceDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Returns the owner's visible rows grouped by folderId ascending and, within a folder, by
     * resOrder from highest to lowest; for example orders 3, 9 and 5 in folder 2 come back as 9,
     * 5, 3. On a failure the rows mapped before it are returned.
     */
    public List<Resource> queryAll(String owner) {
        List<Resource> resources = new ArrayList<>();
        String sSelection = "owner = ? AND _flag >= 0";
        String[] sSelectionArgs = new String[]{
                owner
        };
        String sOrderBy = "folderId, resOrder DESC";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            cursor = db.query("resource", ResourceTable.columnNames, sSelection, sSelectionArgs,
                    null, null, sOrderBy);
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = resourceMapper.mapRow(cursor);
                resources.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the loop finished or threw; a failure
            // while closing is only printed, and the readable database handle itself is left open.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
        return resources;
    }

    /**
     * Same as queryAll but drops rows whose folderId is 0, so only resources placed in a non-zero
     * folder are returned.
     */
    public List<Resource> queryInFolders(String owner) {
        List<Resource> resources = new ArrayList<>();
        String sSelection = "owner = ? AND folderId <> 0 AND _flag >= 0";
        String[] sSelectionArgs = new String[]{
                owner
        };
        String sOrderBy = "folderId, resOrder DESC";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            cursor = db.query("resource", ResourceTable.columnNames, sSelection, sSelectionArgs,
                    null, null, sOrderBy);
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = resourceMapper.mapRow(cursor);
                resources.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
        return resources;
    }

    /**
     * Only the key column is projected, so resourceMapper cannot be used and each key is read
     * straight from the cursor; keys keep the folderId, resOrder DESC ordering.
     */
    public List<String> queryKeys(String owner, String cataId) {
        List<String> keys = new ArrayList<>();
        String sSelection = "owner = ? AND cataId = ? AND _flag >= 0";
        String[] sSelectionArgs = new String[]{
                owner,
                cataId
        };
        String sOrderBy = "folderId, resOrder DESC";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            cursor = db.query("resource", new String[]{"key"}, sSelection, sSelectionArgs,
                    null, null, sOrderBy);
            while (cursor != null && cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("key"));
                keys.add(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
        return keys;
    }

    /**
     * True when at least one row with _flag of 0 or more matches the triple; rows below zero count
     * as absent, and any failure also yields false.
     */
    public boolean exists(String owner, String cataId, String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            String[] sSelectionArgs = new String[]{owner, cataId, key};
            cursor = db.query("resource", ResourceTable.columnNames,
                    "owner = ? AND cataId = ? AND key = ? AND _flag >= 0", sSelectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns the first visible row for the triple, or null when none matches or the query fails;
     * with no ORDER BY, which row comes first when several match is left to SQLite.
     */
    public Resource find(String owner, String cataId, String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            String[] sSelectionArgs = new String[]{owner, cataId, key};
            cursor = db.query("resource", ResourceTable.columnNames,
                    "owner = ? AND cataId = ? AND key = ? AND _flag >= 0", sSelectionArgs, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return resourceMapper.mapRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The folder id is bound as its decimal string, so 12 is passed as "12"; rows are ordered by
     * resOrder alone, highest first, since they all share one folder.
     */
    public List<Resource> queryByFolder(String owner, long fid) {
        List<Resource> resources = new ArrayList<>();
        String sSelection = "owner = ? AND folderId = ? AND _flag >= 0";
        String[] sSelectionArgs = new String[]{
                owner,
                String.valueOf(fid)
        };
        String sOrderBy = "resOrder DESC";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            cursor = db.query("resource", ResourceTable.columnNames, sSelection, sSelectionArgs,
                    null, null, sOrderBy);
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = resourceMapper.mapRow(cursor);
                resources.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
        return resources;
    }

    /**
     * Returns the owner's visible rows with the given cataId, ordered by folderId and then
     * resOrder from highest to lowest, as in queryAll.
     */
    public List<Resource> queryByCata(String owner, String cataId) {
        List<Resource> resources = new ArrayList<>();
        String sSelection = "owner = ? AND cataId = ? AND _flag >= 0";
        String[] sSelectionArgs = new String[]{
                owner,
                cataId
        };
        String sOrderBy = "folderId, resOrder DESC";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            cursor = db.query("resource", ResourceTable.columnNames, sSelection, sSelectionArgs,
                    null, null, sOrderBy);
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = resourceMapper.mapRow(cursor);
                resources.add(resource);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
        return resources;
    }

    /*
     * 将该owner现有所有资源先删除，然后再插入
     */
    public void replaceOwnerResources(String owner, List<Resource> resources) {
        // The delete by owner runs inside the same transaction as the inserts. If the inserts
        // fail, the owner's existing rows are kept.
        SQLiteDatabase db = null;
        try {
            db = database.openWritableDatabase();
            db.beginTransaction();
            NBSSQLiteInstrumentation.delete(db, "resource", "owner = ?", new String[]{owner});
            for (Resource resource : resources) {
                // A resource with an empty cataId, key or content is skipped, so after the call it
                // is gone for this owner instead of replaced.
                if (StringUtils3.isEmpty(resource.getCataid()) || StringUtils3.isEmpty(resource.getKey()) || StringUtils3.isEmpty(resource.getContent())) {
                    continue;
                }
                // The inserted row's owner comes from resource.getOwner(), not from the owner
                // argument used by the delete.
                ContentValues values = toContentValues(resource);
                NBSSQLiteInstrumentation.insert(db, "resource", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ending without setTransactionSuccessful rolls back the delete and the inserts
            // together; the null and inTransaction checks keep endTransaction from running when
            // the database never opened or no transaction began.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Rewrites only the content column of every row matching the triple, whatever its _flag, and
     * reports whether at least one row changed.
     */
    public boolean updateContent(Resource resource) {
        try {
            SQLiteDatabase db = database.openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("content", resource.getContent());
            String whereClause = "owner = ? AND cataId = ? AND key = ?";
            String[] whereArgs = {resource.getOwner(), resource.getCataid(), resource.getKey()};
            int count = NBSSQLiteInstrumentation.update(db, "resource", values, whereClause, whereArgs);
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores the order argument, not resource.getOrder(), into resOrder; the Resource object
     * itself is not changed.
     */
    public boolean updateOrder(Resource resource, int order) {
        try {
            SQLiteDatabase db = database.openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("resOrder", order);
            String whereClause = "owner = ? AND cataId = ? AND key = ?";
            String[] whereArgs = {resource.getOwner(), resource.getCataid(), resource.getKey()};
            int count = NBSSQLiteInstrumentation.update(db, "resource", values, whereClause, whereArgs);
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the top sign and gives the row a resOrder one above the highest in the table, so it
     * sorts first in the resOrder DESC queries; with a current highest of 7 the row gets 8.
     */
    public boolean updateTopSign(String owner, String cataId, String key, int topSign) {
        try {
            SQLiteDatabase db = database.openWritableDatabase();
            // Computed before the values are built so the new resOrder is known; a 0 returned for
            // an empty table or a failed read is written as is.
            int max = nextOrder();
            ContentValues values = new ContentValues();
            values.put("topSign", topSign);
            values.put("resOrder", max);
            String whereClause = "owner = ? AND cataId = ? AND key = ?";
            String[] whereArgs = {owner, cataId, key};
            int count = NBSSQLiteInstrumentation.update(db, "resource", values, whereClause, whereArgs);
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves the row to the resource's folderId and sets its resOrder in a single update, so the
     * row is never in the new folder with its old order.
     */
    public boolean updateFolderOrder(Resource resource) {
        try {
            SQLiteDatabase db = database.openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("folderId", resource.getCfid());
            values.put("resOrder", resource.getOrder());
            String whereClause = "owner = ? AND cataId = ? AND key = ?";
            String[] whereArgs = {resource.getOwner(), resource.getCataid(), resource.getKey()};
            int count = NBSSQLiteInstrumentation.update(db, "resource", values, whereClause, whereArgs);
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All order updates share one transaction and are committed together; per-row update counts
     * are ignored, so a triple with no stored row simply changes nothing.
     */
    public void updateOrders(List<Resource> resources) {
        try {
            SQLiteDatabase db = database.openWritableDatabase();
            db.beginTransaction();
            for (Resource resource : resources) {
                ContentValues values = new ContentValues();
                values.put("resOrder", resource.getOrder());
                String whereClause = "owner = ? AND cataId = ? AND key = ?";
                String[] whereArgs = {resource.getOwner(), resource.getCataid(), resource.getKey()};
                NBSSQLiteInstrumentation.update(db, "resource", values, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts every resource as given, with no check for empty fields and no delete of existing
     * rows for the same triple.
     */
    public void insertAll(List<Resource> resources) {
        SQLiteDatabase db = null;
        try {
            db = database.openWritableDatabase();
            db.beginTransaction();
            for (Resource resource : resources) {
                String originOwner = resource.getOwner();
                // The current account's uid stands in for a null owner only while the row is built
                // and inserted; the object gets its null owner back right after.
                if (originOwner == null) {
                    resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                }
                ContentValues values = toContentValues(resource);
                NBSSQLiteInstrumentation.insert(db, "resource", null, values);
                resource.setOwner(originOwner);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Writes all ten columns that resourceMapper reads, so a row written here maps back with the
     * same field values; a new column has to be added in both places.
     */
    public final ContentValues toContentValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("owner", resource.getOwner());
        values.put("unitId", resource.getUnitId());
        values.put("cataId", resource.getCataid());
        values.put("cataName", resource.getCataName());
        values.put("key", resource.getKey());
        values.put("folderId", resource.getCfid());
        values.put("content", resource.getContent());
        values.put("resOrder", resource.getOrder());
        values.put("topSign", resource.getTopsign());
        values.put("_flag", resource.get_flag());
        return values;
    }

    /**
     * 批量插入资源，插入前先删除owner、cataId、key相同的记录，插入的记录_flag为-1。
     */
    public void replaceAllFlagged(List<Resource> resources) {
        SQLiteDatabase db = null;
        try {
            db = database.openWritableDatabase();
            db.beginTransaction();
            for (Resource resource : resources) {
                String originOwner = resource.getOwner();
                if (originOwner == null) {
                    resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                }
                String whereClause = "owner = ? AND cataId = ? AND key = ?";
                String[] whereArgs = {resource.getOwner(), resource.getCataid(), resource.getKey()};
                // Deleting by the triple first keeps one row per owner, cataId and key for the
                // resources in this batch.
                NBSSQLiteInstrumentation.delete(db, "resource", whereClause, whereArgs);
                // The row is stored at -1, which the list and lookup queries filter out, so it
                // stays hidden until syncResources turns -1 into 0.
                resource.set_flag(-1);
                ContentValues values = toContentValues(resource);
                NBSSQLiteInstrumentation.insert(db, "resource", null, values);
                // The object's flag ends at 0 whatever value it held before the call.
                resource.set_flag(0);
                resource.setOwner(originOwner);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 删除该owner中_flag为1的记录，将_flag为-1的记录改为0，
     * 再逐条删除传入资源对应的记录，status大于0且字段不为空的资源重新插入。
     */
    public void syncResources(String owner, List<Resource> resources) {
        SQLiteDatabase db = null;
        try {
            db = database.openWritableDatabase();
            db.beginTransaction();

            // Order matters here: rows at 1 are removed and -1 rows promoted before the
            // per-resource pass. For example, with owner rows at _flag 1, -1 and 0, the first is
            // deleted, the second becomes 0, and the third is untouched unless the list names its
            // triple.
            String whereClause = "owner = ? AND _flag = 1";
            String[] whereArgs = {owner};
            //删除_flag为1的记录
            NBSSQLiteInstrumentation.delete(db, "resource", whereClause, whereArgs);

            //将_flag为-1的记录改为0
            ContentValues values = new ContentValues();
            values.put("_flag", 0);
            String upWhereClause = "owner = ? AND _flag = ?";
            String[] upWhereArgs = {owner, "-1"};
            NBSSQLiteInstrumentation.update(db, "resource", values, upWhereClause, upWhereArgs);

            for (Resource resource : resources) {
                String originOwner = resource.getOwner();
                if (originOwner == null) {
                    resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                }
                String delWhereClause = "owner = ? AND cataId = ? AND key = ?";
                String[] delWhereArgs = {resource.getOwner(), resource.getCataid(), resource.getKey()};
                // Every listed resource's row is deleted first, so a status of 0 or below leaves
                // it removed and only positive statuses put a row back.
                NBSSQLiteInstrumentation.delete(db, "resource", delWhereClause, delWhereArgs);
                //status大于0且字段不为空时重新插入
                if (resource.getStatus() > 0) {
                    if (StringUtils3.isEmpty(resource.getCataid()) || StringUtils3.isEmpty(resource.getKey()) || StringUtils3.isEmpty(resource.getContent())) {
                        // Taking this branch skips the setOwner call below, so the owner is
                        // restored here first.
                        resource.setOwner(originOwner);
                        continue;
                    }
                    // The reinserted row carries the resource's own _flag through toContentValues,
                    // not a fixed 0.
                    ContentValues upValues = toContentValues(resource);
                    NBSSQLiteInstrumentation.insert(db, "resource", null, upValues);
                }
                resource.setOwner(originOwner);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Reads the row with the highest resOrder across all owners and all _flag values and returns
     * that value plus one, so 7 gives 8; an empty table or a failed read gives 0.
     */
    public int nextOrder() {
        int order = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.openReadableDatabase();
            cursor = db.query("resource", ResourceTable.columnNames, null, null,
                    null, null, "resOrder DESC");
            if (cursor != null && cursor.moveToNext()) {
                Resource resource = resourceMapper.mapRow(cursor);
                order = resource.getOrder();
                cursor.close();
                ++order;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return order;
    }

    /**
     * Any row with the same owner, cataId and key is deleted first, so a resource is stored at
     * most once per that triple. The delete and the insert run inside one transaction. The
     * method returns true when SQLite gives back a row id, because insert returns -1 on failure.
     */
    public boolean insert(Resource resource) {
        SQLiteDatabase db = null;
        try {
            String originOwner = resource.getOwner();
            if (originOwner == null) {
                resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            }
            db = database.openWritableDatabase();
            db.beginTransaction();
            NBSSQLiteInstrumentation.delete(db, "resource", "owner = ? AND cataId = ? AND key = ?",
                    new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});
            ContentValues values = toContentValues(resource);
            long id = NBSSQLiteInstrumentation.insert(db, "resource", null, values);
            // The transaction is marked successful only when the insert returned a row id, so a
            // failed insert also rolls back the delete and the previous row stays in place.
            if (id >= 0) {
                db.setTransactionSuccessful();
            }
            resource.setOwner(originOwner);
            return id >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return false;
    }

    /**
     * Deletes each resource's row by triple regardless of _flag, all in one transaction; a
     * resource with no stored row is passed over without notice.
     */
    public void deleteAll(List<Resource> resources) {
        SQLiteDatabase db = null;
        try {
            db = database.openWritableDatabase();
            db.beginTransaction();
            for (Resource resource : resources) {
                String originOwner = resource.getOwner();
                if (originOwner == null) {
                    resource.setOwner(AccountManager.getInstance().getAccount().getUid());
                }
                String whereClause = "owner = ? AND cataId = ? AND key = ?";
                String[] whereArgs = {resource.getOwner(), resource.getCataid(), resource.getKey()};
                NBSSQLiteInstrumentation.delete(db, "resource", whereClause, whereArgs);
                resource.setOwner(originOwner);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * True when at least one row matched the triple, whatever its _flag; false when nothing
     * matched or the delete failed.
     */
    public boolean deleteResource(String owner, String cataId, String key) {
        try {
            SQLiteDatabase db = database.openWritableDatabase();
            String whereClause = "owner = ? AND cataId = ? AND key = ?";
            String[] whereArgs = {owner, cataId, key};
            int count = NBSSQLiteInstrumentation.delete(db, "resource", whereClause, whereArgs);
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns how many rows were removed for the owner, and 0 when none matched or the delete
     * failed.
     */
    public int deleteByOwner(String owner) {
        try {
            SQLiteDatabase db = database.openWritableDatabase();
            String whereClause = "owner = ?";
            String[] whereArgs = {owner};
            return NBSSQLiteInstrumentation.delete(db, "resource", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns those given resources that have a visible stored row for this owner with the same
     * cataId and key, keeping the order of the input list.
     */
    public List<Resource> queryExisting(String owner, List<Resource> resources) {

        List<Resource> existingResources = new ArrayList<>();
        // An empty owner or list returns the empty result at once without touching the database.
        if (StringUtils3.isEmpty(owner) || resources.isEmpty()) {
            return existingResources;
        }
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < resources.size(); ++i) {
                Resource resource = resources.get(i);
                // key作为SQL字符串字面量拼接，单引号需转义
                String quotedKey = String.valueOf(resource.getKey()).replace("'", "''");
                // Keys are joined with commas and no trailing comma; for keys a and it's the list
                // becomes 'a','it''s'. A null key becomes the text null through String.valueOf.
                if (i < resources.size() - 1) {
                    builder.append("'").append(quotedKey).append("'").append(",");
                } else {
                    builder.append("'").append(quotedKey).append("'");
                }
            }
            // Only owner is bound as a parameter and the keys are written into the SQL, so the
            // query narrows by key alone and the cataId match is done afterwards in Java.
            String sSelectSql = "SELECT cataId, key FROM (SELECT cataId, key FROM resource WHERE owner = ? AND _flag >= 0)"
                    + " tb WHERE key IN (" + builder.toString() + ")";
            SQLiteDatabase db = database.openReadableDatabase();
            String[] sSelectionArgs = new String[]{
                    owner
            };
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sSelectSql, sSelectionArgs);

            List<Resource> existingList = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                Resource existingResource = new Resource();
                existingResource.setCataid(cursor.getString(cursor.getColumnIndex("cataId")));
                existingResource.setKey(cursor.getString(cursor.getColumnIndex("key")));
                existingList.add(existingResource);
            }
            // Each input resource is compared with every returned row, so a resource is added once
            // for each matching row, and the work grows with the product of the two list sizes.
            for (Resource resource : resources) {
                for (Resource r : existingList) {
                    if (StringUtils3.isEqual(resource.getCataid(), r.getCataid()) && StringUtils3.isEqual(resource.getKey(), r.getKey())) {
                        existingResources.add(resource);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
        return existingResources;
    }
}
