/*
 * Stores contact records in the "PersonInGroup" table, where the filters treat gid 0 as followed
 * contacts and any other gid as the remaining contacts. Single rows are found by uid together with
 * gid. ContactPersonCache, keyed by uid, is checked before the single-row query and is written by
 * insert, replace, update and that query. refreshAttention and refreshAll first delete one side of
 * the gid split and then bulk-insert a new list. deleteByAttention and insertAll are synchronized
 * on the DAO, but each of those two steps takes the lock separately.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import app.database.ContactDao;

@NBSInstrumented
public class PersonInGroupDao extends ContactDao {
	
	public static PersonInGroupDao instance;
	public static final String TAG = "SqlitePersonInGroupDao";

	public PersonInGroupDao(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent first calls share one DAO.
	 */
	public static synchronized PersonInGroupDao getInstance(Context context) {
		if (null == instance) {
			instance = new PersonInGroupDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 将ContactPersonInfo对象转化成ContentValues
	 */
	public final ContentValues toContentValues(ContactPersonInfo personInfoInfo) {
		ContentValues values = new ContentValues();
		values.put("id", personInfoInfo.getId());
		values.put("uid", personInfoInfo.getUid());
		values.put("puid", personInfoInfo.getPuid());
		values.put("fid", personInfoInfo.getFid());
		values.put("dxfid", personInfoInfo.getDxfid());
		values.put("ppfid", personInfoInfo.getPpfid());
		values.put("name", personInfoInfo.getName());
		values.put("nick", personInfoInfo.getNick());
		values.put("cata", personInfoInfo.getCata());
		values.put("phone", personInfoInfo.getPhone());
		values.put("email", personInfoInfo.getEmail());
		values.put("fullpinyin", personInfoInfo.getFullpinyin());
		values.put("simplepinyin", personInfoInfo.getSimplepinyin());
		values.put("dept", personInfoInfo.getDept());
		values.put("rights", personInfoInfo.getRights());
		values.put("pic", personInfoInfo.getPic());
		values.put("type", personInfoInfo.getType());
		values.put("sex", personInfoInfo.getSex());
		values.put("status", personInfoInfo.getStatus());
		values.put("schoolname", personInfoInfo.getSchoolname());
		values.put("topsign", personInfoInfo.getTopsign());
		values.put("insertTime", personInfoInfo.getInsertTime());
		values.put("attentionTime", personInfoInfo.getAttentionTime());
		values.put("alias", personInfoInfo.getAlias());
		values.put("gid", personInfoInfo.getGid());
		values.put("eachother", personInfoInfo.getEachother());
		return values;
	}

	/**
	 * Flag, type and gid columns are read as ints, and insertTime and attentionTime are read as
	 * longs.
	 */
	public static final RowMapper<ContactPersonInfo> CURSOR_MAPPER = new AbstractRowMapper<ContactPersonInfo>() {

		@Override
		public ContactPersonInfo mapRow(Cursor cursor)
				throws SQLiteException {
			ContactPersonInfo personInfo = new ContactPersonInfo();
			personInfo.setId(getInt(cursor, "id"));
			personInfo.setUid( getString(cursor, "uid") );
			personInfo.setPuid(getString(cursor, "puid"));
			personInfo.setFid(getString(cursor, "fid"));
			personInfo.setDxfid(getString(cursor, "dxfid"));
			personInfo.setPpfid(getString(cursor, "ppfid"));
			personInfo.setName(getString(cursor, "name"));
			personInfo.setNick(getString(cursor, "nick"));
			personInfo.setCata(getInt(cursor, "cata"));
			personInfo.setPhone(getString(cursor, "phone"));
			personInfo.setEmail(getString(cursor, "email"));
			personInfo.setFullpinyin(getString(cursor, "fullpinyin"));
			personInfo.setSimplepinyin(getString(cursor, "simplepinyin"));
			personInfo.setDept(getString(cursor, "dept"));
			personInfo.setRights(getString(cursor, "rights"));
			personInfo.setPic(getString(cursor, "pic"));
			personInfo.setType(getInt(cursor, "type"));
			personInfo.setSex(getInt(cursor, "sex"));
			personInfo.setStatus(getInt(cursor, "status"));
			personInfo.setSchoolname(getString(cursor, "schoolname"));
			personInfo.setTopsign(getInt(cursor, "topsign"));
			personInfo.setInsertTime(getLong(cursor, "insertTime"));
			personInfo.setAttentionTime(getLong(cursor, "attentionTime"));
			personInfo.setAlias(getString(cursor, "alias"));
			personInfo.setGid(getInt(cursor, "gid"));
			personInfo.setEachother(getInt(cursor, "eachother"));

			return personInfo;
		}
	};

	/**
	 * 根据ID删除
	 */
	public boolean deletePerson(ContactPersonInfo personInfo) {
		// A null record gives false. Otherwise gid is turned into a string and the uid, puid and
		// gid are passed on.
		if( personInfo == null )return false;
		return deleteByKeys(personInfo.getUid(), personInfo.getPuid(), personInfo.getGid() + "");
	}
	/**
	 * 根据ID删除
	 */
	public boolean deleteByKeys( String uid, String puid, String gId  ) {
		// Empty uid or puid values are left out of the filter, but gid is always part of it. For
		// example, uid "u1", puid "" and gid "3" give "uid=? and gid=? " with the arguments ["u1",
		// "3"].
		StringBuilder where = new StringBuilder();
		List<String> whereValues = new ArrayList<String>();
		if( !TextUtils.isEmpty(puid))
		{
			where.append("puid").append("=? and ");
			whereValues.add(puid);
		}
		if( !TextUtils.isEmpty(uid))
		{
			where.append("uid").append("=? and ");
			whereValues.add(uid);
		}
		where.append("gid").append("=? ");
		whereValues.add(gId);
		
        SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
        // Returns true only if at least one row was removed. When uid and puid are both empty,
        // every row in that gid is deleted.
        int effectRow = NBSSQLiteInstrumentation.delete(sqLiteDatabase, "PersonInGroup", where.toString(), whereValues.toArray(new String[]{}));
		return effectRow > 0;
	}
	
  public boolean deleteAll(){
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		// Clears the table and returns true regardless of how many rows were removed.
		NBSSQLiteInstrumentation.delete(sqLiteDatabase, "PersonInGroup", null, null);
		return true;
	}

  /**
   * deleteByAttention
   * @param isAttention   过滤条件：是否关注人
   */
  public synchronized boolean deleteByAttention(boolean isAttention){
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		// true removes the gid 0 rows and false removes all other rows. The result is always true.
		if( isAttention ){
			NBSSQLiteInstrumentation.delete(sqLiteDatabase, "PersonInGroup", "gid=0", null);
		}else{
			NBSSQLiteInstrumentation.delete(sqLiteDatabase, "PersonInGroup", "gid!=0", null);
		}
		return true;
	}

  /**
   * getByAttention
   * @param isAttention   过滤条件：是否关注人
   */
	public List<ContactPersonInfo> getByAttention(boolean isAttention) {

		SQLiteDatabase sqLiteDatabase = database.getReadDatabase();
		Cursor cursor;
		if( isAttention ) {
			// The rows are sorted by fullpinyin first and then by name.
			cursor = NBSSQLiteInstrumentation.query(sqLiteDatabase, "PersonInGroup", null, "gid = 0 ", null, null, null, "fullpinyin , name");
		}else{
			cursor = NBSSQLiteInstrumentation.query(sqLiteDatabase, "PersonInGroup", null, "gid != 0 ", null, null, null, "fullpinyin , name");
		}
		return query(cursor, CURSOR_MAPPER);
	}
	
	/**
	 * 根据ID获取联系人
	 */
	public ContactPersonInfo getByUidAndGroup(String uid, int gId) {

		// The cache is checked by uid, and a cached person is returned only if its gid equals gId.
		ContactPersonInfo personInfo = ContactPersonCache.getInstance().getPerson(uid);
		if( personInfo != null && personInfo.getGid() == gId ) return personInfo;

		SQLiteDatabase sqLiteDatabase = database.getReadDatabase();
		 String[] arr = new String[2];
		  arr[0] = uid;
		  arr[1] = "" + gId;

		// On a cache miss or a gid mismatch, the row is read by uid and gid together.
		Cursor cursor = NBSSQLiteInstrumentation.query(sqLiteDatabase, "PersonInGroup", null, "uid=? and gid=?", arr, null, null, null);
		personInfo = get( cursor, CURSOR_MAPPER );

		// The database result is handed to the cache that the check above reads from on later
		// calls.
		ContactPersonCache.getInstance().put(personInfo);
		return personInfo;
	}


	/**
	 * 插入数据到数据库中
	 */
	public boolean insert(ContactPersonInfo personInfo) {
		// The cache is updated only after a successful write.
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		ContentValues values = toContentValues(personInfo);

		// SQLiteDatabase.insert returns -1 on failure, so only a new row id counts as success.
		long msg = NBSSQLiteInstrumentation.insert(sqLiteDatabase, "PersonInGroup", null, values) ;
		if( msg > 0 ) ContactPersonCache.getInstance().put(personInfo);
		return msg > 0;
	}
	/**
	 * 插入多条数据
	 */
	public synchronized boolean insertAll(List<ContactPersonInfo> list_personInfo) {

		// A null or empty list returns false, and no transaction is opened.
		if( list_personInfo == null || list_personInfo.isEmpty() ) return false;
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();

			sqLiteDatabase.beginTransaction();
			for (ContactPersonInfo currentPersonInfo : list_personInfo) {
				// Null entries and entries with an empty uid are skipped. The other entries keep
				// their own gid, so the list decides which side of the gid split each row lands
				// on.
				if( currentPersonInfo == null || TextUtils.isEmpty(currentPersonInfo.getUid()) ) continue;
				ContentValues values = toContentValues(currentPersonInfo);
				// The insert result is not checked.
				NBSSQLiteInstrumentation.insert(sqLiteDatabase, "PersonInGroup", null, values) ;
			}
				// The transaction is always marked successful, so every row that did insert is
				// committed and the method returns true.
				sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
		return true;
	}

	/**
	 * 保存，如果存在则替换，如果不存在则插入
     */
	public boolean save(ContactPersonInfo personInfo) {
		if (personInfo == null) {
			return false;
		}
		// Non-null records go through replace, which writes the row whether or not it already
		// exists.
		return replace(personInfo);
	}

	public boolean replace(ContactPersonInfo personInfo) {
		// The cache is updated before the write and keeps the new value even if the write fails.
		ContactPersonCache.getInstance().put(personInfo);
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		ContentValues values = toContentValues(personInfo);

		// SQLite REPLACE inserts the row and first removes any existing row that conflicts with it
		// on a unique or primary key.
		long msg = NBSSQLiteInstrumentation.replace(sqLiteDatabase, "PersonInGroup", null, values) ;
		return msg > 0;
	}

	/**
	 * 更新数据
	 */
	public boolean update(ContactPersonInfo personInfo) {
		// As with replace, the cache is written first, even when no row matches.
		ContactPersonCache.getInstance().put(personInfo);
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		ContentValues values = toContentValues(personInfo);

		String[] arr = new String[2];
		arr[0] = personInfo.getUid();
		arr[1] = "" + personInfo.getGid();
		// Matches on uid and gid, so only the row in this person's group is overwritten.
		int count =  NBSSQLiteInstrumentation.update(sqLiteDatabase, "PersonInGroup", values,
				"uid=? and gid=?", arr);
		return count > 0;
	}

  /**
   * 强制更新关注人列表
   */
  public boolean refreshAttention(List<ContactPersonInfo> list_personInfo){
    // The deletion happens even when the list is empty. For example, an empty list removes all gid
    // 0 rows and then returns false from insertAll.
    deleteByAttention(true);
    return insertAll(list_personInfo);
  }

  /**
   * 强制更新非关注联系人列表
   */
  public boolean refreshAll(List<ContactPersonInfo> list_personInfo){
    // Removes every row whose gid is not 0 before inserting. An empty or null list still clears
    // them, and the method returns false.
    deleteByAttention(false);
    return insertAll(list_personInfo);
  }
}
