/*
 * Keeps unit records (name, fid, isOpenUnit) in a separate SQLite table for each account, named
 * with that account's puid. getInstance holds one shared DAO and builds a new one when the current
 * account's puid differs from the stored one. The constructor creates or upgrades that table
 * before anything reads or writes it. Records pass through toContentValues on the way in and
 * CURSOR_MAPPER on the way out, and fid is the key that getById, update and delete match on.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

import app.database.ContactDao;

@NBSInstrumented
public class ContactMultipleUnitsDao extends ContactDao {
	
	/**
	 * Shared DAO that getInstance replaces whenever the account's puid changes and that
	 * resetInstance clears.
	 */
	public static ContactMultipleUnitsDao instance;
	public static final String TAG = "SqliteContactMultipUnitsDao";
	/**
	 * Only the two-argument constructor sets this; after the one-argument constructor it stays
	 * empty.
	 */
	public String tableName = "";
	
	/**
	 * Account id the table belongs to, which getInstance compares with the current account's puid.
	 */
	public String puid = "";
	
	/**
	 * After this, the next getInstance call builds a new DAO and checks the table again.
	 */
	public static void resetInstance(){
		instance = null;
	}
	
	/**
	 * Leaves tableName and puid empty.
	 */
	public ContactMultipleUnitsDao(Context context) {
		super(context);
	}
	public ContactMultipleUnitsDao(Context context, String puid){
		super(context);
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		// For example, puid "123" gives the table "contact_multipunits_123".
		tableName = "contact_multipunits_" + puid;
		this.puid = puid;
		LogFacade.createWriter().info(ContactMultipleUnitsDao.class.getSimpleName(), "SqliteContactMultipUnitsDao = " + tableName);
		
		// An existing table is upgraded against ContactMultiUnitsTable and a missing one is
		// created, so the table exists before any query runs.
		if (DaoHelper.tableExists(sqLiteDatabase, tableName)) {
			DaoHelper.upgradeTable(sqLiteDatabase, new ContactMultiUnitsTable(), tableName);
		} else {
			DaoHelper.createTable(sqLiteDatabase, new ContactMultiUnitsTable(), tableName);
		}
	}
	
	//登陆的时候,我们需要判断如果前后2次登陆的用户不一样,那么此时不能用static,所以需要根据AccountManager中的puid判断
	public static synchronized ContactMultipleUnitsDao getInstance(Context context) {
		// The puid of the currently signed-in account decides which table the returned DAO uses.
		String puid = AccountManager.getInstance().getAccount().getPuid();
		// For example, if the previous account was "A" and the current one is "B", the puids
		// differ and a new DAO bound to B's table replaces the old one.
		if (null == instance || !TextUtils.equals(instance.puid, puid)) {
			instance = new ContactMultipleUnitsDao(context.getApplicationContext(), puid);
		}
		return instance;
	}
	
	/**
	 * 将MultipleUnitsInfo对象转化成ContentValues
	 */
	public final ContentValues toContentValues(MultipleUnitsInfo personInfoInfo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", personInfoInfo.getName());
		contentValues.put("fid", personInfoInfo.getFid());
		contentValues.put("isOpenUnit", personInfoInfo.getIsOpenUnit());
		return contentValues;
	}

	/**
	 * Reads each column by name, and isOpenUnit is read as a string.
	 */
	public static final RowMapper<MultipleUnitsInfo> CURSOR_MAPPER = new AbstractRowMapper<MultipleUnitsInfo>() {

		@Override
		public MultipleUnitsInfo mapRow(Cursor cursor)
				throws SQLiteException {
			MultipleUnitsInfo personInfo = new MultipleUnitsInfo();
			personInfo.setName(getString(cursor, "name"));
			personInfo.setFid(getString(cursor, "fid"));
			personInfo.setIsOpenUnit(getString(cursor, "isOpenUnit"));
			return personInfo;
		}
	};
	
	/**
	 * Returns true only when at least one row was removed, so an empty table gives false.
	 */
	public boolean deleteAll() {
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		int temp = sqLiteDatabase.delete(tableName, null, null);
		return temp > 0 ;
	}

	/**
	 * Reads every column of every row, with no filter or ordering.
	 */
	public List<MultipleUnitsInfo> getAll() {
		SQLiteDatabase sqLiteDatabase = database.getReadDatabase();
		Cursor cursor = sqLiteDatabase.query(tableName, null, null, null, null, null, null);
		return query(cursor, CURSOR_MAPPER);
	}
	
	/**
	 * 根据fid获取单位信息
	 */
	public MultipleUnitsInfo getById(String id) {
		LogFacade.createWriter().logger().info(TAG, "getPersonGroupById..." + id);
		SQLiteDatabase sqLiteDatabase = database.getReadDatabase();
		// The id is a bound argument, and id + "" turns a null id into the text "null".
		Cursor cursor = sqLiteDatabase.query(tableName, null, "fid=?", new String[]{id + ""}, null, null, null);
		return get(cursor, CURSOR_MAPPER);
	}

	/**
	 * 插入数据到数据库中
	 */
	public boolean insert(MultipleUnitsInfo personInfo) {
		// A null record gives false without touching the database.
		if( personInfo == null )return false;
		LogFacade.createWriter().logger().info(TAG, "insert..." + personInfo.getFid() + " ; " + personInfo.getName());
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		ContentValues values = toContentValues(personInfo);
		// SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as success.
		long msg = sqLiteDatabase.insert(tableName, null, values) ;
		return msg > 0;
	}

	/**
	 * 插入多条数据
	 */
	public boolean insertAll(List<MultipleUnitsInfo> listPersonGroup) {
		// A null or empty list returns false before any transaction is opened.
		if( listPersonGroup == null || listPersonGroup.isEmpty() ) return false;
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		boolean result = true;
		sqLiteDatabase.beginTransaction();
		try {
			for (MultipleUnitsInfo currentPersonGroup : listPersonGroup) {
				// Null entries and entries whose fid is "0" are skipped and do not fail the batch.
				if( currentPersonGroup == null || currentPersonGroup.getFid().equals("0") ) continue;
				ContentValues values = toContentValues(currentPersonGroup);
				// The first failed insert stops the loop, and because the transaction is then
				// never marked successful, every insert already made in this call is rolled back.
				if( NBSSQLiteInstrumentation.insert(sqLiteDatabase, tableName, null, values) <= 0){
					LogFacade.createWriter().logger().warn(TAG, "insertAll..fid=" + currentPersonGroup.getFid());
					result = false;
					break;
				}
			}
			if (result) {
				sqLiteDatabase.setTransactionSuccessful();
			}
		} catch (Exception e) {
			LogFacade.createWriter().logger().error(TAG, "insertAll..e=" + e);
			result = false;
		} finally {
			// Runs on success, on a failed insert and on an exception, so the transaction is
			// always closed.
			sqLiteDatabase.endTransaction();
		}
		// Returns false after a rollback; the log shows why the batch failed.
		return result;
	}

	/**
	 * 插入或者更新数据到数据库中
	 */
	public boolean insertOrUpdate(MultipleUnitsInfo personInfo) {
		if (personInfo == null) {
			return false;
		}
		// A row with the same fid means an update; otherwise a new row is inserted.
		if (getById(personInfo.getFid()) != null) {
			LogFacade.createWriter().logger().info(TAG, "insertOrUpdate update" + personInfo.getFid() + " ; " + personInfo.getName());
			return update(personInfo);
		}
		LogFacade.createWriter().logger().info(TAG, "insertOrUpdate insert");
		return insert(personInfo);
	}

	/**
	 * 更新数据
	 */
	public boolean update(MultipleUnitsInfo personGroup) {
		// A null record returns true and writes nothing.
		if( personGroup == null )return true;
		LogFacade.createWriter().logger().info(TAG, "update..." + personGroup.getFid() + " ; " + personGroup.getName());
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		ContentValues values = toContentValues(personGroup);
		// Matches rows on fid and reports true only if at least one row changed.
		int count =  NBSSQLiteInstrumentation.update(sqLiteDatabase, tableName, values, "fid=?",
				new String[]{personGroup.getFid() + ""});
		return count > 0 ;
	}

	/**
	 * 删除单位数据
	 */
	public boolean delete(String groupId) {
		LogFacade.createWriter().logger().info(TAG, "delete... = " + groupId);
		SQLiteDatabase sqLiteDatabase= database.getWriteDatabase();
		// The number of deleted rows is ignored, so the result is true even when no row had this
		// fid.
		NBSSQLiteInstrumentation.delete(sqLiteDatabase, tableName, "fid=?",
				new String[]{groupId});
        return true;
	}
}
