/*
 * Stores subject resources per user in the SQLite table tb_res_subject, and getInstance hands out
 * one shared instance for the application. Resources are flattened by toContentValues and rebuilt
 * by rowMapper over the same column set; this table's pin column is named topsign. Rows are
 * identified by user_id, cata_id and key, cfid groups them by folder, and sn orders them.
 * getNextOrder supplies an sn one above the highest stored value for new rows.
 */
package app.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.database.MainDao;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SubjectResourceDao extends MainDao {

	/**
	 * Set on the first getInstance call and reused afterwards; it stays null until then.
	 */
	public static SubjectResourceDao instance;

	/**
	 * Reads the columns written by toContentValues; it sets no personid, courseId or contents
	 * object.
	 */
	public static final RowMapper<Resource> rowMapper = new AbstractRowMapper<Resource>() {
		@Override
		public Resource mapRow(Cursor cursor) throws SQLiteException {
			Resource resource = new Resource();
			resource.setOwner(getString(cursor, "user_id"));
			resource.setCataid(getString(cursor, "cata_id"));
			resource.setKey(getString(cursor, "key"));
			resource.setContent(getString(cursor, "content"));
			resource.setOrder(getInt(cursor, "sn"));
			resource.setCfid(getLong(cursor, "cfid"));
			resource.setTopsign(getInt(cursor, "topsign"));
			return resource;
		}
	};

	public String ownerClause = "user_id = ? ";
	/**
	 * The user_id, cata_id and key triple that findByKey, deleteByKey and updateResource use to
	 * address a single row.
	 */
	public String keyClause = "user_id = ? AND cata_id = ? AND key = ? ";

	/**
	 * Opens the writable database and asks DaoHelper to create tb_res_subject from
	 * SubjectResourceTable before any other method runs.
	 */
	public SubjectResourceDao(Context context) {
		super(context);
		SQLiteDatabase db = database.openWritableDatabase();
		SubjectResourceTable tableCreator = new SubjectResourceTable();
		DaoHelper.createTable(db, tableCreator, "tb_res_subject");
	}

	public static SubjectResourceDao getInstance(Context context) {
		if (instance == null) {
			instance = new SubjectResourceDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the id from insert, which is -1 on failure.
	 */
	public long insertResource(Resource resource) {
		ContentValues vlues = toContentValues(resource);
		SQLiteDatabase db = database.openWritableDatabase();
		long id = NBSSQLiteInstrumentation.insert(db, "tb_res_subject", null, vlues);
		return id;
	}

    /**
     * Converts every resource first, then inserts all rows inside one transaction so the batch is
     * committed together.
     */
    public void insertResources(List<Resource> resourceList) {
        ContentValues v = null;
        List<ContentValues> alist = new ArrayList<ContentValues>();
        for (Resource resource : resourceList) {
            v = toContentValues(resource);
            alist.add(v);
        }
        SQLiteDatabase db = database.openWritableDatabase();
        db.beginTransaction();
        for(ContentValues v_a : alist){
            NBSSQLiteInstrumentation.insert(db, "tb_res_subject", null, v_a);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

	public int deleteByUser(String uid) {
		SQLiteDatabase db = database.openWritableDatabase();
		String[] wargs = { uid };
		int count = NBSSQLiteInstrumentation.delete(db, "tb_res_subject", ownerClause, wargs);
		return count;
	}

	public int deleteByKey(String uid, String cataId, String key) {
		SQLiteDatabase db = database.openWritableDatabase();
		String[] wargs = { uid, cataId, key };
		int count = NBSSQLiteInstrumentation.delete(db, "tb_res_subject", keyClause, wargs);
		return count;
	}

	/**
	 * Delegates to findByKey, so true means at least one row matches the triple.
	 */
	public boolean exists(String uid, String cataId, String key) {
		Resource resource = findByKey(uid, cataId, key);
		return resource != null;
	}

	/**
	 * cfid is passed as a string argument, for example 42 becomes "42". Results are sorted by
	 * ascending sn. On an exception, the error is printed and the rows read so far are returned.
	 */
	public List<Resource> listByFolder(String uid, long cfid) {
		String clause = "user_id = ? AND cfid = ? ";
		String[] wargs = { uid, cfid + "" };
		String order = "sn ASC";
		Cursor cursor = null;
		List<Resource> resources = new ArrayList<Resource>();
		try {
			SQLiteDatabase db = database.openReadableDatabase();
			cursor = NBSSQLiteInstrumentation.query(db, "tb_res_subject", null, clause, wargs, null, null, order);
			while (cursor != null && cursor.moveToNext()) {
				Resource resource = rowMapper.mapRow(cursor);
				resources.add(resource);
			}
		} catch (Exception e) {
			e.printStackTrace();
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return resources;
	}

	public Resource findByKey(String uid, String cataId, String key) {
		SQLiteDatabase db = database.openReadableDatabase();
		String[] wargs = { uid, cataId, key };
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_res_subject", null, keyClause, wargs, null, null, null);
		Resource resource = null;
        if (cursor.moveToNext()) {
            resource = rowMapper.mapRow(cursor);
        }
        cursor.close();
		return resource;
	}

	/**
	 * Sorted by descending sn, so the row with the highest order comes first.
	 */
	public List<Resource> listByUser(String uid) {
		SQLiteDatabase db = database.openReadableDatabase();
		String[] wargs = { uid };
		String order = "sn DESC";
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_res_subject", null, ownerClause, wargs, null, null, order);
		return query(cursor, rowMapper);
	}

	/**
	 * Queries every row in the table with no user filter and returns the highest sn plus one.
	 * Example: a maximum of 7 gives 8, and an empty table or an error gives 0.
	 */
	public int getNextOrder() {
		int order = 0;
        Cursor cursor = null;
		try {
			SQLiteDatabase db = database.openReadableDatabase();
			String[] columnNames = SubjectResourceTable.columnNames;
			String sort = "sn DESC";
			cursor = NBSSQLiteInstrumentation.query(db, "tb_res_subject", columnNames, null, null, null, null, sort);
			if (cursor != null && cursor.moveToNext()) {
                order = rowMapper.mapRow(cursor).getOrder() + 1;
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
	 * If any insert returns -1, the transaction ends without being marked successful. That rolls
	 * back the delete as well, so uid keeps its previous rows.
	 */
	public void replaceAll(String uid, List<Resource> resources) {
		ContentValues values = null;
		List<ContentValues> alist = new ArrayList<ContentValues>();
		for (Resource resource : resources) {
			values = toContentValues(resource);
			alist.add(values);
		}
		SQLiteDatabase db = database.openWritableDatabase();
		db.beginTransaction();
		String[] wargs = { uid };
		NBSSQLiteInstrumentation.delete(db, "tb_res_subject", ownerClause, wargs);

		for(ContentValues v_a:alist){
			if (NBSSQLiteInstrumentation.insert(db, "tb_res_subject", null, v_a) == -1) {
				db.endTransaction();
				return;
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * The column names here must match those read in rowMapper.
	 */
	public final ContentValues toContentValues(Resource resource) {
		ContentValues values = new ContentValues();
		values.put("user_id", resource.getOwner());
		values.put("cata_id", resource.getCataid());
		values.put("key", resource.getKey());
		values.put("content", resource.getContent());
		values.put("sn", resource.getOrder());
		values.put("cfid", resource.getCfid());
		values.put("topsign", resource.getTopsign());
		return values;
	}

	/**
	 * Overwrites every column of the row matching the resource's owner, cata_id and key, and
	 * returns the number of rows changed, 0 when none match.
	 */
	public int updateResource(Resource resource) {
		SQLiteDatabase db = database.openWritableDatabase();
		ContentValues values = toContentValues(resource);
		String[] wargs = { resource.getOwner(), resource.getCataid(), resource.getKey() };
		int count = NBSSQLiteInstrumentation.update(db, "tb_res_subject", values, keyClause, wargs);
		return count;
	}

}
