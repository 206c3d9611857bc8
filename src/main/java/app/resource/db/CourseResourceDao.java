/*
 * Stores course resources per user in the SQLite table tb_res_course, and getInstance hands out
 * one shared instance for the application. Before each write, the insert, bulk-insert, replace and
 * update paths derive personid and courseId from the resource's contents object (Course, Clazz or
 * FolderInfo, otherwise empty strings). They then flatten the resource through toContentValues.
 * Reads turn rows back into Resource objects through the shared rowMapper. Lookups match user_id,
 * cata_id and key, and the full keyClause also matches personid. The sn column holds the display
 * order and top_sign marks pinned rows; getFirstPinnedOrder and updateTopSign use them to give a
 * newly pinned row an sn one below the smallest pinned one.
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
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CourseResourceDao extends MainDao {
	
	/**
	 * Set on the first getInstance call and reused afterwards; it stays null until then.
	 */
	public static CourseResourceDao instance;
	/**
	 * Rebuilds a Resource from one row by column name; it fills the raw content string, personid
	 * and courseId, but mapRow sets no contents object.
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
			resource.setTopsign(getInt(cursor, "top_sign"));
			resource.setPersonId(getString(cursor, "personid"));
			resource.setCourseId(getString(cursor, "courseId"));
			return resource;
		}
	};

	/**
	 * Selection clauses with ? placeholders; every caller pairs one with a String[] whose values
	 * follow the same column order. keyClause also matches personid, so callers must pass the same
	 * cpi that was stored when the row was written.
	 */
	public String ownerClause = "user_id = ? ";
	public String keyClause = "user_id = ? AND cata_id = ? AND key = ? AND personid = ? ";
	public String resourceKeyClause = "user_id = ? AND cata_id = ? AND key = ? ";
	/**
	 * Same text as resourceKeyClause; the teacher and findByKey lookups use it because they match
	 * rows without a personid.
	 */
	public String teacherKeyClause = "user_id = ? AND cata_id = ? AND key = ? ";
	public String topSignClause = "user_id = ? AND top_sign = ? ";
	
	public CourseResourceDao(Context context) {
		super(context);
		// Opens the writable database and asks DaoHelper to create tb_res_course from
		// CourseResourceTable, so the other methods can rely on the table once construction
		// returns.
		SQLiteDatabase db = database.openWritableDatabase();
		CourseResourceTable tableCreator = new CourseResourceTable();
		DaoHelper.createTable(db, tableCreator, "tb_res_course");
	}
	
	/**
	 * Not synchronized; it keeps the application context so the long-lived instance does not hold
	 * on to an Activity.
	 */
	public static CourseResourceDao getInstance(Context context){
		if (instance == null) {
			instance = new CourseResourceDao(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Writes personid and courseId back into the passed resource before inserting it, and returns
	 * the id from insert, which is -1 on failure. Example: a Clazz with cpi "7" and a null course
	 * is stored with personid "7" and courseId "".
	 */
	public long insertResource(Resource resource) {
		Object contents = resource.getContents();
		String personId;
        String courseId;
		if (contents instanceof Course) {
			Course course = (Course) contents;
            personId = course.cpi;
            courseId = course.id;
		} else if (contents instanceof Clazz) {
			Clazz clazz = (Clazz) contents;
            personId = clazz.cpi;
            courseId = clazz.course != null ? clazz.course.id : "";
		} else if (contents instanceof FolderInfo) {
			FolderInfo folderInfo = (FolderInfo) contents;
            personId = folderInfo.getCpi();
            courseId = "";
		} else {
			personId = "";
			courseId = "";
		}
        resource.setPersonId(personId);
        resource.setCourseId(courseId);
        ContentValues values = toContentValues(resource);
		SQLiteDatabase db = database.openWritableDatabase();
		long id = NBSSQLiteInstrumentation.insert(db, "tb_res_course", null, values);
		return id;
	}

    /**
     * Converts every resource before opening the database, then inserts all rows inside one
     * transaction so the batch is committed together.
     */
    public void insertResources(List<Resource> resourceList) {
        ContentValues values = null;
        List<ContentValues> alist = new ArrayList<ContentValues>();
        for (Resource resource : resourceList) {
            Object contents = resource.getContents();
            String personId;
            String courseId;
            if (contents instanceof Course) {
                Course course = (Course) contents;
                personId = course.cpi;
                courseId = course.id;
            } else if (contents instanceof Clazz) {
                Clazz clazz = (Clazz) contents;
                personId = clazz.cpi;
                courseId = clazz.course != null ? clazz.course.id : "";
            } else if (contents instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) contents;
                personId = folderInfo.getCpi();
                courseId = "";
            } else {
                personId = "";
                courseId = "";
            }
            resource.setPersonId(personId);
            resource.setCourseId(courseId);
            values = toContentValues(resource);
            alist.add(values);
        }
        SQLiteDatabase db = database.openWritableDatabase();
        db.beginTransaction();
        for(ContentValues v : alist)
            NBSSQLiteInstrumentation.insert(db, "tb_res_course", null, v);
        db.setTransactionSuccessful();
        db.endTransaction();
    }
	
	/**
	 * Returns the number of rows removed for that user.
	 */
	public int deleteByUser(String uid) {
		SQLiteDatabase db = database.openWritableDatabase();
		String[] wargs = { uid };
		int count = NBSSQLiteInstrumentation.delete(db, "tb_res_course", ownerClause, wargs);
		return count;
	}
	
	/**
	 * The cpi argument must equal the stored personid, or no row is deleted.
	 */
	public int deleteByKey(String uid, String cataId, String key,String cpi) {
		SQLiteDatabase db = database.openWritableDatabase();
		String[] wargs = { uid, cataId, key,cpi };
		int count = NBSSQLiteInstrumentation.delete(db, "tb_res_course", keyClause, wargs);
		return count;
	}
	
	/**
	 * An exception while counting is printed and leaves the result false; the finally block closes
	 * the cursor on every path.
	 */
	public boolean exists(String uid, String cataId, String key,String cpi) {
		SQLiteDatabase db = database.openReadableDatabase();
		String[] wargs = { uid, cataId, key,cpi };
		Cursor cursor = null;
        boolean result = false;
		try {
			cursor = NBSSQLiteInstrumentation.query(db, "tb_res_course", null, keyClause, wargs, null, null, null);
			if (cursor != null) {
                try {
                    result = cursor.getCount() > 0;
                } catch (Exception c){
                    c.printStackTrace();
                }
            }
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Takes the user id from the current account in AccountManager. Any exception is printed, and
	 * the ids collected so far are returned. Duplicates are kept, and rows stored with an empty
	 * courseId add "" entries.
	 */
	public List<String> listCourseIds() {
		List<String> ids = new ArrayList<String>();
        Cursor cursor = null;
		try {
			SQLiteDatabase db = database.openReadableDatabase();
			String uid = AccountManager.getInstance().getAccount().getUid();
			String sql = "SELECT cata_id, courseId FROM tb_res_course WHERE user_id = ? ";
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[] { uid });
			while (cursor != null && cursor.moveToNext()) {
				ids.add(cursor.getString(cursor.getColumnIndex("courseId")));
			}
		} catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (cursor != null){
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		return ids;
	}

	/**
	 * Returns the first row that matches all four key columns, or null.
	 */
	public Resource find(String uid, String cataId, String key,String cpi) {
		SQLiteDatabase db = database.openReadableDatabase();
		String[] wargs = { uid, cataId, key,cpi };
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_res_course", null, keyClause, wargs, null, null, null);
		Resource resource = null;
		if (cursor.moveToNext())
			resource = rowMapper.mapRow(cursor);
		cursor.close();
		return resource;
	}
	
	/**
	 * Returns the user's rows sorted by ascending sn through MainDao.query.
	 */
	public List<Resource> listByUser(String uid) {
		SQLiteDatabase db = database.openReadableDatabase();
		String[] wargs = { uid };
		String order = "sn ASC";
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_res_course", null, ownerClause, wargs, null, null, order);
		return query(cursor, rowMapper);
	}

	/**
	 * Looks up the row with the fixed cata_id "100000002" and the given key. It returns "" when
	 * either argument is empty, no row matches, or the stored personid is empty.
	 */
	public String findPersonId(String uid, String key) {
		if(StringUtils3.isEmpty(uid)||StringUtils3.isEmpty(key)){
		    return "";
		}
		SQLiteDatabase db = database.openReadableDatabase();
		String[] wargs = { uid, "100000002", key };
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_res_course", null, teacherKeyClause, wargs, null, null, null);
		Resource resource = null;
        if (cursor.moveToNext()) {
            resource = rowMapper.mapRow(cursor);
        }
		cursor.close();
		if(resource!=null&& !StringUtils3.isEmpty(resource.getPersonId())){
			return resource.getPersonId();
		}
		return "";
	}

	/**
	 * Works like findPersonId but adds the "tea_" prefix to the key, so key "abc" is looked up as
	 * "tea_abc".
	 */
	public String findTeacherPersonId(String uid, String key) {
		if(StringUtils3.isEmpty(uid)||StringUtils3.isEmpty(key)){
			return "";
		}
		SQLiteDatabase db = database.openReadableDatabase();
		String[] wargs = { uid, "100000002", "tea_"+key };
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_res_course", null, teacherKeyClause, wargs, null, null, null);
		Resource resource = null;
        if (cursor.moveToNext()) {
            resource = rowMapper.mapRow(cursor);
        }
		cursor.close();
		if(resource != null && !StringUtils3.isEmpty(resource.getPersonId())){
			return resource.getPersonId();
		}
		return "";
	}

	/**
	 * Returns the smallest sn among the user's unpinned rows (top_sign 0) minus one, or 0 when
	 * there are none. Example: unpinned sn values 5 and 9 give 4.
	 */
	public int getFirstUnpinnedOrder(String uid) {
		SQLiteDatabase db = database.openReadableDatabase();
		String sql = "SELECT * FROM tb_res_course WHERE " + topSignClause + " ORDER BY sn ASC";
		String[] selectionArgs = { uid, "0" };
		Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
		Resource resource = null;
        if (cursor.moveToNext())
            resource = rowMapper.mapRow(cursor);
        cursor.close();
		if (resource == null){
			return 0;
		}else{
			return resource.getOrder() - 1;
		}
	}

	/**
	 * Same calculation for pinned rows (top_sign 1). Example: pinned sn values 3 and 6 give 2, so
	 * a row given that sn sorts before every current pinned row under sn ASC.
	 */
	public int getFirstPinnedOrder(String uid) {
		SQLiteDatabase db = database.openReadableDatabase();
		String sql = "SELECT * FROM tb_res_course WHERE " + topSignClause + " ORDER BY sn ASC";
		String[] selectionArgs = { uid, "1" };
		Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
		Resource resource = null;
        if (cursor.moveToNext())
            resource = rowMapper.mapRow(cursor);
        cursor.close();
		if (resource == null){
			return 0;
		}else{
			return resource.getOrder() - 1;
		}
	}

	/**
	 * Scoped to the current account's uid and the fixed cata_id "100000002". An empty key returns
	 * null without querying.
	 */
	public Resource findByKey(String key) {
		if(StringUtils3.isEmpty(key)){
			return null;
		}
        String selfId = AccountManager.getInstance().getAccount().getUid();
		SQLiteDatabase db = database.openReadableDatabase();
        String[] wargs = { selfId, "100000002", key };
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_res_course", null, teacherKeyClause, wargs, null, null, null);
		Resource resource = null;
        if (cursor.moveToNext())
            resource = rowMapper.mapRow(cursor);
        cursor.close();
		return resource;
	}

	/**
	 * Converts every resource first, then deletes all of uid's rows and inserts the new list
	 * inside one transaction, so the delete and the inserts commit together.
	 */
	public void replaceAll(String uid, List<Resource> resources) {
		ContentValues values = null;
		List<ContentValues> alist = new ArrayList<ContentValues>();
		for (Resource resource : resources) {
			Object contents = resource.getContents();
			String personId;
			String courseId;
			if (contents instanceof Course) {
				Course course = (Course) contents;
                personId = course.cpi;
                courseId = course.id;
			} else if (contents instanceof Clazz) {
				Clazz clazz = (Clazz) contents;
				personId = clazz.cpi;
				courseId = clazz.course != null ? clazz.course.id : "";
			} else if (contents instanceof FolderInfo) {
				FolderInfo folderInfo = (FolderInfo) contents;
                personId = folderInfo.getCpi();
                courseId = "";
			} else {
				personId = "";
				courseId = "";
			}
            resource.setPersonId(personId);
            resource.setCourseId(courseId);
            values = toContentValues(resource);
			alist.add(values);
		}
		SQLiteDatabase db = database.openWritableDatabase();
		db.beginTransaction();
		String[] wargs = { uid };
		NBSSQLiteInstrumentation.delete(db, "tb_res_course", ownerClause, wargs);

		for(ContentValues v_a:alist)
			NBSSQLiteInstrumentation.insert(db, "tb_res_course", null, v_a);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * The column names here must match those read in rowMapper. The contents object itself is not
	 * written, so personid and courseId must be set on the resource beforehand.
	 */
	public final ContentValues toContentValues(Resource resource) {
		ContentValues values = new ContentValues();
		values.put("user_id", resource.getOwner());
		values.put("cata_id", resource.getCataid());
		values.put("key", resource.getKey());
		values.put("content", resource.getContent());
		values.put("sn", resource.getOrder());
		values.put("cfid", resource.getCfid());
		values.put("top_sign", resource.getTopsign());
        values.put("personid", resource.getPersonId());
        values.put("courseId", resource.getCourseId());
		return values;
	}

	/**
	 * Returns the number of rows updated. When the contents yield an empty person id, the values
	 * come from findByKey's stored row, and the method returns 0 without writing when no such row
	 * exists.
	 */
	public int updateResource(Resource resource) {
		String personId;
		String courseId;
		Object contents = resource.getContents();
		if (contents instanceof Course) {
			Course course = (Course) contents;
			personId = course.cpi;
			courseId = course.id;
		} else if (contents instanceof Clazz) {
			Clazz clazz = (Clazz) contents;
			personId = clazz.cpi;
            courseId = clazz.course != null ? clazz.course.id : "";
		} else if (contents instanceof FolderInfo) {
			FolderInfo folderInfo = (FolderInfo) contents;
			personId = folderInfo.getCpi();
			courseId = "";
		} else {
			personId = "";
			courseId = "";
		}
		// No person id in the contents: take it from the stored record with the same key
		if(StringUtils3.isEmpty(personId)){
			Resource exceistResource = findByKey(resource.getKey());
			if(exceistResource==null){
				return 0;
			}else{
				Object cont_contents = exceistResource.getContents();
				if(cont_contents instanceof Course) {
					Course course = (Course) cont_contents;
					personId = course.cpi;
					courseId = course.id;
				}else if(cont_contents instanceof Clazz){
					Clazz clazz = (Clazz) cont_contents;
					personId = clazz.cpi;
                    courseId = clazz.course != null ? clazz.course.id : "";
				}else if(cont_contents instanceof FolderInfo){
                    FolderInfo folderInfo = (FolderInfo) cont_contents;
                    personId = folderInfo.getCpi();
                }
			}

		}
        resource.setPersonId(personId);
        resource.setCourseId(courseId);
        SQLiteDatabase db = database.openWritableDatabase();
		ContentValues values = toContentValues(resource);
		// The derived personId is both written and used as a selection argument, so only a row
		// whose stored personid already equals it is updated.
		String[] wargs = { resource.getOwner(), resource.getCataid(), resource.getKey(),personId };
		int count = NBSSQLiteInstrumentation.update(db, "tb_res_course", values, keyClause, wargs);
		return count;
	}
	
	/**
	 * Changes only sn and top_sign. Unpinning sets sn to 0; pinning places the row ahead of the
	 * existing pinned rows. The selection uses the resource's own personId, which must already be
	 * set.
	 */
	public int updateTopSign(Resource resource) {
		SQLiteDatabase db = database.openWritableDatabase();
		ContentValues values = new ContentValues();
		int order = 0;
		// Example: if the smallest pinned sn is 2, the newly pinned row gets sn 1.
		if (resource.getTopsign() == 1){
			order = getFirstPinnedOrder(resource.getOwner());
		}
		values.put("sn", order);
		values.put("top_sign", resource.getTopsign());
		String[] wargs = { resource.getOwner(), resource.getCataid(), resource.getKey(),resource.getPersonId() };
		int count = NBSSQLiteInstrumentation.update(db, "tb_res_course", values, keyClause, wargs);
		return count;
	}

}
