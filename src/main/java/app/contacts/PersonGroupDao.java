/*
 * Stores group records (id, name, cnt, norder, insert and update times) in the fixed table
 * "PersonGroup", keyed by an integer id. getInstance lazily creates one shared DAO.
 * toContentValues and CURSOR_MAPPER move the same six columns in opposite directions.
 * insertOrUpdate looks up the id with getById and then calls update or insert, while insertAll
 * writes a whole list inside one transaction.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.study.contacts.PersonGroup;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

import app.database.ContactDao;

@NBSInstrumented
public class PersonGroupDao extends ContactDao {
	
	/**
	 * Created on first use by getInstance and not tied to any account.
	 */
	public static PersonGroupDao instance;
	

	public PersonGroupDao(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one DAO.
	 */
	public static synchronized PersonGroupDao getInstance(Context context) {
		if (null == instance) {
			instance = new PersonGroupDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 将PersonGroup对象转化成ContentValues
	 */
	public final ContentValues toContentValues(PersonGroup personInfoInfo) {
		ContentValues values = new ContentValues();
		values.put("id", personInfoInfo.getId());
		values.put("name", personInfoInfo.getName());
		values.put("cnt", personInfoInfo.getCnt());
		values.put("norder", personInfoInfo.getNorder());
		values.put("insert_time", personInfoInfo.getInserttime());
		values.put("update_time", personInfoInfo.getUpdatetime());
		return values;
	}

	public static final RowMapper<PersonGroup> CURSOR_MAPPER = new AbstractRowMapper<PersonGroup>() {

		@Override
		public PersonGroup mapRow(Cursor cursor)
				throws SQLiteException {
			PersonGroup personInfo = new PersonGroup();

			// Integer columns are read with getInt, and the two time columns are read as longs.
			personInfo.setId(getInt(cursor, "id"));
			personInfo.setName( getString(cursor, "name") );
			personInfo.setCnt(getInt(cursor, "cnt"));
			personInfo.setNorder(getInt(cursor, "norder"));
			personInfo.setInserttime(getLong(cursor, "insert_time"));
			personInfo.setUpdatetime(getLong(cursor, "update_time"));

			return personInfo;
		}
	};

	/**
	 * 根据ID删除
	 */
	public boolean delete(String _id) {
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		// The deleted-row count is ignored, so the method returns true even when nothing matched.
		NBSSQLiteInstrumentation.delete(sqLiteDatabase, "PersonGroup", "id=?", new String[]{_id});
		return true;
	}
	
  public boolean deleteAll(){
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		// Clears the whole table and returns true regardless of how many rows were removed.
		NBSSQLiteInstrumentation.delete(sqLiteDatabase, "PersonGroup", null, null);
		return true;
	}

  /**
   * 获取所有数据
   */
	public List<PersonGroup> getAll() {
		SQLiteDatabase sqLiteDatabase = database.getReadDatabase();
		// Returns all rows in whatever order the database yields them.
		Cursor cursor = NBSSQLiteInstrumentation.query(sqLiteDatabase, "PersonGroup", null, null, null, null, null, null);
		return query(cursor, CURSOR_MAPPER);
	}
	
	/**
	 * 根据ID获取分组信息
	 */
	public PersonGroup getById(int _id) {
		SQLiteDatabase sqLiteDatabase = database.getReadDatabase();
        String[] arr = new String[1];
        // The int becomes the bound argument, for example 5 becomes "5".
        arr[0]="" + _id;
		Cursor cursor = sqLiteDatabase.query("PersonGroup", null, "id=?", arr, null, null, null);
		return get(cursor, CURSOR_MAPPER);
	}

	/**
	 * 插入或者更新数据到数据库中
	 */
	public boolean insertOrUpdate(PersonGroup personInfo) {
		// A null record gives false before any lookup is made.
		if (personInfo == null) {
			return false;
		}
		PersonGroup tempInfo = getById(personInfo.getId());
		if (tempInfo != null) {
			return update(personInfo);
		} else {
			return insert(personInfo);
		}
	}

	/**
	 * 插入数据到数据库中
	 */
	public boolean insert(PersonGroup personInfo) {
		// Has no null check of its own; insertOrUpdate is the caller that filters out null.
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		ContentValues values = toContentValues(personInfo);

		long msg = NBSSQLiteInstrumentation.insert(sqLiteDatabase, "PersonGroup", null, values) ;
		return msg > 0;
	}
	/**
	 * 插入多条数据
	 */
	public boolean insertAll(List<PersonGroup> listPersonGroup) {
		if( listPersonGroup == null || listPersonGroup.isEmpty() ) return false;
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
			// Every insert in the loop runs inside this one transaction.
			sqLiteDatabase.beginTransaction();
			for (PersonGroup currentPersonGroup : listPersonGroup) {
				// Null entries and groups with id 0 are skipped.
				if( currentPersonGroup == null || currentPersonGroup.getId() == 0 ) continue;
				ContentValues values = toContentValues(currentPersonGroup);

				// The insert result is not checked.
				NBSSQLiteInstrumentation.insert(sqLiteDatabase, "PersonGroup", null, values) ;
			}
				// The transaction is always marked successful, so every row that did insert is
				// committed.
				sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
		// The result is true for any non-empty list, whatever the individual inserts returned.
		return true;
	}
	/**
	 * 更新数据
	 */
	public boolean update(PersonGroup personGroup) {
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		ContentValues values = toContentValues(personGroup);

		String[] arr = new String[1];
		arr[0] = "" + personGroup.getId();
		// Matches on id and returns true only when at least one row changed.
		int count =  NBSSQLiteInstrumentation.update(sqLiteDatabase, "PersonGroup", values, "id=?", arr);
		return count > 0;
	}

}
