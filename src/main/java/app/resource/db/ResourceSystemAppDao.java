/*
 * Keeps a per-user list of Resource entries in the tb_res_system_app table, each identified by
 * owner, catalogue id and key and placed by res_order within a folder. Writes go through toValues
 * and reads through systemAppMapper over the same six columns, and both queries sort by res_order
 * ascending. replaceUserList swaps one user's rows wholesale, while insertResource, updateResource
 * and deleteByKey change single entries.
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
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.database.MainDao;

public class ResourceSystemAppDao extends MainDao {
    /**
     * Selection strings shared by the methods below; each ? is bound in order, so argument arrays
     * must follow the same user, catalogue, key or folder order.
     */
    public String userWhere = "user_id = ? ";
    public String userCataKeyWhere = "user_id = ? AND cata_id = ? AND key = ? ";
    public String userCataFolderWhere = "user_id = ? AND cata_id = ? AND folder_id = ? ";
    public static ResourceSystemAppDao instance;

    /**
     * Asks DaoHelper to create tb_res_system_app when the DAO is built, before any query runs.
     */
    public ResourceSystemAppDao(Context context) {
        super(context);
        DaoHelper.createTable(database.openWritableDatabase(), new SystemAppResourceTable(), "tb_res_system_app");
    }

    public static ResourceSystemAppDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceSystemAppDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Rewrites the row whose user, catalogue and key match the resource's owner, cataid and key;
     * returns how many rows changed, which is 0 when that row does not exist yet.
     */
    public int updateResource(Resource resource) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues values = toValues(resource);
        return db.update("tb_res_system_app", values, userCataKeyWhere,
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});
    }

    public long insertResource(Resource resource) {
        ContentValues values = toValues(resource);
        SQLiteDatabase db = database.openWritableDatabase();
        return db.insert("tb_res_system_app", null, values);
    }

    /**
     * Converts every resource before opening the transaction, then inserts them together and
     * commits once, after the last insert.
     */
    public void insertAll(List<Resource> courseList) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource course : courseList) {
            values.add(toValues(course));
        }
        SQLiteDatabase db = database.openWritableDatabase();
        db.beginTransaction();
        for (ContentValues value : values) {
            db.insert("tb_res_system_app",
                    null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes all rows of userId and inserts the given list in one transaction. The finally block
     * ends the transaction either way, so if anything throws before setTransactionSuccessful, the
     * delete is rolled back too. Inserted rows keep their own owner values and are not set to
     * userId.
     */
    public void replaceUserList(String userId, List<Resource> resources) {
        List<ContentValues> values = new ArrayList<>();
        for (Resource resource : resources) {
            values.add(toValues(resource));
        }
        SQLiteDatabase db = database.openWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("tb_res_system_app", userWhere, new String[]{userId});
            for (ContentValues value : values) {
                db.insert("tb_res_system_app", null, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps six fields to columns: owner to user_id, order to res_order and cfid to folder_id.
     * systemAppMapper reads the same names back.
     */
    public final ContentValues toValues(Resource course) {
        ContentValues values = new ContentValues();
        values.put("user_id", course.getOwner());
        values.put("cata_id", course.getCataid());
        values.put("key", course.getKey());
        values.put("content", course.getContent());
        values.put("res_order", course.getOrder());
        values.put("folder_id", course.getCfid());
        return values;
    }

    public int deleteByUser(String userId) {
        SQLiteDatabase db = database.openWritableDatabase();
        return db.delete("tb_res_system_app", userWhere, new String[]{userId});
    }

    public int deleteByKey(String userId,String cataId,String key) {
        SQLiteDatabase db = database.openWritableDatabase();
        return db.delete("tb_res_system_app", userCataKeyWhere, new String[]{userId, cataId, key});
    }

    public List<Resource> queryByUser(String userId) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor cursor = db.query("tb_res_system_app", null, userWhere,
                new String[]{userId}, null, null, "res_order ASC");
        return query(cursor, systemAppMapper);
    }

    /**
     * Returns one user's entries in one catalogue folder, in ascending res_order.
     */
    public List<Resource> queryByCataFolder(String userId, String cataId, String cfid) {
        SQLiteDatabase db = database.openReadableDatabase();
        Cursor cursor = db.query("tb_res_system_app", null, userCataFolderWhere,
                new String[]{userId, cataId, cfid}, null, null, "res_order ASC");
        return query(cursor, systemAppMapper);
    }

    /**
     * folder_id is read back with getInt, so the folder value comes out as an integer.
     */
    public static final RowMapper<Resource> systemAppMapper = new AbstractRowMapper<Resource>() {
        @Override
        public Resource mapRow(Cursor cursor) throws SQLiteException {
            Resource resource = new Resource();
            resource.setOwner(getString(cursor, "user_id"));
            resource.setCataid(getString(cursor, "cata_id"));
            resource.setKey(getString(cursor, "key"));
            resource.setContent(getString(cursor, "content"));
            resource.setOrder(getInt(cursor, "res_order"));
            resource.setCfid(getInt(cursor, "folder_id"));
            return resource;
        }
    };
}
