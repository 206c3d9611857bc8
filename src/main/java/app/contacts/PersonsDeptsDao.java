/*
 * Reads and writes rows linking users, by uid or puid, to departments in a per-account SQLite
 * table named persons_depts_ plus the account puid, with deptid, fid, rootDeptid, ppath and
 * unitFid columns. getInstance keeps one shared DAO bound to the current account's puid and builds
 * a new one whenever the account changes; that constructor creates or upgrades the table and its
 * deptid index. Writers turn objects into columns through toContentValues, and readers map cursors
 * back through personsDeptsReader or stringReader. The ppath queries switch SQLite LIKE to
 * case-sensitive and use prefix patterns to pick rows under a department path.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ErrorReporter;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.ui.ContactPersonFragment;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.database.ContactDao;

/**
 * 部门通讯录 团队用户关联信息表 数据库操作类
 * 
 */
@NBSInstrumented
public class PersonsDeptsDao extends ContactDao {

	public static final String TAG = "SqlitePersonsDeptsDao";
	/**
	 * Shared DAO for the account whose puid equals its puid field; getInstance replaces it and
	 * clearInstance empties it.
	 */
	public static PersonsDeptsDao instance;
	/**
	 * Empty unless the puid constructor ran; that constructor sets it to persons_depts_ plus the
	 * puid, e.g. puid 123 gives persons_depts_123.
	 */
	public String tableName = "";
	/**
	 * Built from the same puid, e.g. idx_dept_123 for puid 123.
	 */
	public String indexName = "";
	/**
	 * Compared against the current account's puid in getInstance to decide whether this instance
	 * can be reused.
	 */
	public String puid = "";

	/**
	 * Opens the writable database but sets no table name, so tableName, indexName and puid keep
	 * their empty defaults.
	 */
	public PersonsDeptsDao(Context context) {
		super(context);
		// 打开可写数据库
		database.getWriteDatabase();
	}

	/**
	 * 按 puid 创建或升级关联表，并建立部门索引
	 * 
	 * @param context
	 * @param puid
	 */
	public PersonsDeptsDao(Context context, String puid) {
		super(context);

		SQLiteDatabase db = database.getWriteDatabase();
		tableName = "persons_depts_" + puid;
		indexName = "idx_dept_" + puid;
		this.puid = puid;
		// An existing table is upgraded to the PersonsDeptsTable schema and a missing one is
		// created, so the index statement below targets a table in the current layout.
		if (DaoHelper.tableExists(db, tableName)) {
			// 表已经存在
			DaoHelper.upgradeTable(db, new PersonsDeptsTable(), tableName);
		} else {
			// 新创建表
			DaoHelper.createTable(db, new PersonsDeptsTable(), tableName);
		}

		// The deptid index serves the deptid lookups and deletes further down; "if not exists"
		// lets this run on each construction, and a failure is only printed, leaving the DAO
		// usable without the index.
		try {
			String sql = String.format("create index if not exists %s on %s(deptid)", indexName, tableName);
			// db is declared as SQLiteDatabase, so this instanceof test is false for any non-null
			// db and the instrumented branch is the one taken; the same test recurs throughout the
			// class.
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db ,sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Synchronized so concurrent callers share one check-and-replace; for puid 123 the instance is
	 * reused until the account's puid differs (TextUtils.equals also treats two nulls as equal),
	 * then a new DAO is built.
	 */
	public static synchronized PersonsDeptsDao getInstance(Context context) {
		String puid = AccountManager.getInstance().getAccount().getPuid();
		if (instance == null || !TextUtils.equals(instance.puid, puid)) {
			// The application context keeps the long-lived static instance from holding on to an
			// Activity.
			instance = new PersonsDeptsDao(context.getApplicationContext(), puid);
		}
		return instance;
	}

	/**
	 * 批量插入团队用户
	 * 
	 * @param personsDepts
	 * @param isAnalys
	 * @return
	 */
	public synchronized boolean insertAll(List<PersonsDeptsInfo> personsDepts, String unitfid, boolean isAnalys) {
		// Null or empty input returns false without opening a transaction.
		if (personsDepts == null || personsDepts.isEmpty()) {
			return false;
		}
		boolean result = true;
		SQLiteDatabase db = database.getWriteDatabase();
		// All rows go in one transaction: a failed replace stops the loop,
		// setTransactionSuccessful is skipped, and endTransaction rolls back every row already
		// written.
		db.beginTransaction();
		String logInfo = "";
		try {
			for (PersonsDeptsInfo personsDeptsInfo : personsDepts) {
				// Holds uid and deptid of the current row, e.g. "42_7", so the error log and
				// report name the row that failed.
				logInfo = personsDeptsInfo.getUid() + "_" + personsDeptsInfo.getDeptid();
				ContentValues values = toContentValues(personsDeptsInfo, unitfid);
				// replace drops any existing row that clashes on a unique constraint and inserts
				// the new one; a negative row id signals failure.
				long row = NBSSQLiteInstrumentation.replace(db ,tableName, null, values);
				if (row < 0) {
					LogFacade.createWriter().getLogger().e(TAG, "insertAll replace =" + logInfo);
					result = false;
					break;
				}
			}
			if (result)
				db.setTransactionSuccessful();
		} catch (SQLException e) {
			LogFacade.createWriter().getLogger().e(TAG, "insertAll userId" + logInfo + ",e==" + e);
			result = false;
			// Only when isAnalys is set does the error reach ErrorReporter, with the message cut
			// to its first 500 characters, e.g. a 720-character message keeps characters 0 to 499.
			if (isAnalys) {
				String m = e.getMessage();
				if (!TextUtils.isEmpty(m) && m.length() > 500) {
					m = m.substring(0, 500);
				}
				ErrorReporter.getInstance().reportTableError(tableName, logInfo, m);
			}
		} finally {
			// Commits only when the transaction was marked successful; otherwise every row of this
			// batch is rolled back.
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 不存在时插入一条数据
	 * 
	 * @param personInfo
	 * @return
	 */
	public boolean insertOrUpdate(PersonsDeptsInfo personInfo, String unitfid) {
		// Guest sessions never write to the table.
		if (AccountManager.getInstance().isGuest()) {
			LogFacade.createWriter().getLogger().w(TAG, "insertOrUpdate no account,return");
			return false;
		}
		if (personInfo == null) {
			LogFacade.createWriter().getLogger().w(TAG, "insertOrUpdate per empty,return");
			return false;
		}
		boolean insert = true;
		// A blank unitfid maps to 0; a non-numeric one throws NumberFormatException out of this
		// method.
		int fid = !TextUtils.isEmpty(unitfid) ? Integer.parseInt(unitfid) : 0;
		boolean exist = false;
		// A match by uid or by puid within the same department and unit counts as present, and
		// either one skips the insert.
		if (!TextUtils.isEmpty(personInfo.getUid())) {
			exist = existsByUid(personInfo.getUid(), personInfo.getDeptid(), fid);
		}
		boolean existByPuid = false;
		if (!TextUtils.isEmpty(personInfo.getPuid())) {
			existByPuid = existsByPuid(personInfo.getPuid(), personInfo.getDeptid(), fid);
		}
		if (!exist && !existByPuid) {
			insert = insert(personInfo, unitfid);
			LogFacade.createWriter().getLogger()
					.i(TAG, "insertOrUpdate = " + unitfid + "; insert = " + insert + ";uid = " + personInfo.getUid());
		}

		// Returns true when a matching row already existed, since insert keeps its initial value;
		// false comes only from a failed insert.
		return insert;

	}

	/**
	 * 是否已经存在
	 * @param uid
	 * @param deptid
	 * @param unitfid
	 * @return
	 */
	public boolean existsByUid(String uid, int deptid, int unitfid) {
		// Matching rows are counted by exist from ContactDao, which receives the cursor.
		SQLiteDatabase db = database.getReadDatabase();
		String selection = "uid=? and deptid=? and unitFid=?";
		// Numbers are bound as text, e.g. deptid 7 and unitfid 0 become "7" and "0".
		String[] selectionArgs = new String[] { uid, deptid + "", unitfid + "" };
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, null, selection, selectionArgs, null, null, null);
		}
		return exist(cursor);
	}

	/**
	 * 是否已经存在
	 * @param puid
	 * @param deptid
	 * @param unitfid
	 * @return
	 */
	public boolean existsByPuid(String puid, int deptid, int unitfid) {
		SQLiteDatabase db = database.getReadDatabase();
		String selection = "puid=? and deptid=? and unitFid=?";
		String[] selectionArgs = new String[] { puid, deptid + "", unitfid + "" };
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, null, selection, selectionArgs, null, null, null);
		}
		return exist(cursor);
	}

	public void updateByUnitFid(PersonsDeptsInfo personInfo, String unitFid) {
		LogFacade.createWriter().getLogger().i(TAG, "deleteByUnitFid = " + unitFid);
		SQLiteDatabase db = database.getWriteDatabase();
		ContentValues values = toContentValues(personInfo, unitFid);
		// The match uses uid and deptid from personInfo plus unitFid, so those keys keep their
		// values and the update rewrites fid, rootDeptid and ppath.
		String where = "uid=? and deptid=? and unitFid=?";
		String[] whereArgs = new String[] { personInfo.getUid(), personInfo.getDeptid() + "", unitFid };
		if (!(db instanceof SQLiteDatabase)) {
			db.update(tableName, values, where, whereArgs);
		} else {
			NBSSQLiteInstrumentation.update(db ,tableName, values, where, whereArgs);
		}
	}

	/**
	 * 使用部门、用户集合更新部门用户的关联数据
	 *
	 * @param dept
	 * @param pList
	 * @param ufid
	 */
	public void updateRelations(ContactsDepartmentInfo dept, List<ContactPersonInfo> pList, String ufid) {
		// A null department or an empty person list writes nothing.
		if (dept == null) {
			return;
		}
		String deptid = dept.getId();
		String ppath = dept.getPpath();
		if (pList == null || pList.isEmpty()) {
			return;
		}
		LogFacade.createWriter().getLogger().i(TAG, "updatePersonsDeptRel...ufid=" + ufid + " deptid = " + deptid + " pList = " + pList.size());
		List<PersonsDeptsInfo> deptsListInfo = new ArrayList<>();
		PersonsDeptsInfo personsDeptsInfo;
		for (int i = 0; i < pList.size(); i++) {
			ContactPersonInfo personInfo = pList.get(i);
			if(personInfo == null){
				continue;
			}
			personsDeptsInfo = new PersonsDeptsInfo();
			// Uid, fid, ppath and unitFid are copied only when non-empty, leaving the
			// PersonsDeptsInfo defaults otherwise.
			if (!TextUtils.isEmpty(personInfo.getUid())) {
				personsDeptsInfo.setUid(personInfo.getUid());
			}
			// The department id must parse as an int, or NumberFormatException is thrown; the same
			// id is stored as both deptid and rootDeptid.
			personsDeptsInfo.setDeptid(Integer.parseInt(deptid));
			if (!TextUtils.isEmpty(personInfo.getFid())) {
				personsDeptsInfo.setFid(Integer.parseInt(personInfo.getFid()));
			}
			personsDeptsInfo.setRootDeptid(Integer.parseInt(deptid));
			if (!TextUtils.isEmpty(ppath)) {
				personsDeptsInfo.setPpath(ppath);
			}
			if (!TextUtils.isEmpty(personInfo.getUnitFid())) {
				personsDeptsInfo.setUnitFid(personInfo.getUnitFid());
			}

			deptsListInfo.add(personsDeptsInfo);
		}
		// With isAnalys false, failures are logged but not reported; the unitFid column is written
		// from ufid by toContentValues, which does not read the unitFid set on each item above.
		insertAll(deptsListInfo, ufid, false);
	}

	/**
	 * 统计单位下各部门的成员数量
	 *
	 * @param unitFid
	 * @return
	 */
	public Map<String, Integer> countPersonsByDept(String unitFid) {
		// TreeMap orders keys as strings, so "10" comes before "9".
		Map<String, Integer> deptPersons = new TreeMap<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = database.getReadDatabase();
			String whereClause = "unitFid=?";
			String[] whereArgs = new String[] { unitFid };
			int deptid = 0;
			if (!(db instanceof SQLiteDatabase)) {
				// Groups one unit's rows by deptid and counts each group, e.g. three rows with
				// deptid 7 give "7" mapped to 3.
				cursor = db.query(tableName, new String[] { "deptid", "count(*) as num" }, whereClause, whereArgs,
						"deptid", null, null);
			} else {
				cursor = NBSSQLiteInstrumentation.query(db ,tableName, new String[] { "deptid", "count(*) as num" }, whereClause,
						whereArgs, "deptid", null, null);
			}
			while (cursor.moveToNext()) {
				deptid = cursor.getInt(0);
				int count = cursor.getInt(1);
				deptPersons.put(deptid + "", count);
			}
		} catch (Exception e) {
			// Any failure is logged and whatever the map holds so far, possibly nothing, is
			// returned.
			LogFacade.createWriter().getLogger().e(TAG, "countDeptsPersonByFid  e = " + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return deptPersons;
	}

	/**
	 * 从PersonsDeptsInfo中获取ContentValues
	 * 
	 * @param personsDeptsInfo
	 * @return
	 */
	public final ContentValues toContentValues(PersonsDeptsInfo personsDeptsInfo, String unitFid) {
		// Column names must match PersonsDeptsTable and personsDeptsReader; no puid value is put
		// here.
		ContentValues values = new ContentValues();
		values.put("uid", personsDeptsInfo.getUid());
		values.put("deptid", personsDeptsInfo.getDeptid());
		values.put("fid", personsDeptsInfo.getFid());
		values.put("rootDeptid", personsDeptsInfo.getRootDeptid());
		values.put("ppath", personsDeptsInfo.getPpath());
		// An empty unitFid leaves the column out, so an update keeps the stored unitFid while
		// insert and replace store the table's default for it.
		if (!TextUtils.isEmpty(unitFid)) {
			values.put("unitFid", unitFid);
		}
		return values;
	}

	/**
	 * 删除单条数据
	 * 
	 * @param personsDeptsInfo
	 * @param unitfid
	 * @return
	 */
	public boolean delete(PersonsDeptsInfo personsDeptsInfo, int unitfid) {
		boolean isdelete = false;
		if (personsDeptsInfo == null) {
			return false;
		}
		LogFacade.createWriter().getLogger().i(TAG,
				"delete = " + unitfid + "; deptid = " + personsDeptsInfo.getDeptid() + "; uid = " + personsDeptsInfo.getUid());
		SQLiteDatabase db = database.getWriteDatabase();
		String whereClause = "uid=? and deptid=? and unitFid=?";
		// unitfid is an int here and is bound as text, e.g. 5 becomes "5".
		String[] whereArgs = new String[] { personsDeptsInfo.getUid(), personsDeptsInfo.getDeptid() + "", unitfid + "" };
		int count;
		if (!(db instanceof SQLiteDatabase)) {
			count = db.delete(tableName, whereClause, whereArgs);
		} else {
			count = NBSSQLiteInstrumentation.delete(db ,tableName, whereClause, whereArgs);
		}
		// True only if at least one row was removed.
		if (count > 0) {
			isdelete = true;
		}
		return isdelete;
	}

	public boolean deleteAll() {
		LogFacade.createWriter().getLogger().i(TAG, "deleteAll");
		SQLiteDatabase db = database.getWriteDatabase();
		int count;
		if (!(db instanceof SQLiteDatabase)) {
			// A null where clause removes every row of this account's table.
			count = db.delete(tableName, null, null);
		} else {
			count = NBSSQLiteInstrumentation.delete(db ,tableName, null, null);
		}
		return count > 0;
	}

	public boolean deleteByDeptId(String deptId) {
		LogFacade.createWriter().getLogger().i(TAG, "deleteByDeptId = " + deptId);
		SQLiteDatabase db = database.getWriteDatabase();
		String whereClause = "deptid=?";
		// Appending "" turns a null deptId into the string "null", which matches no numeric
		// deptid.
		String[] whereArgs = new String[] { deptId + "" };
		int count;
		if (!(db instanceof SQLiteDatabase)) {
			count = db.delete(tableName, whereClause, whereArgs);
		} else {
			count = NBSSQLiteInstrumentation.delete(db ,tableName, whereClause, whereArgs);
		}
		return count > 0;
	}

	/**
	 * 删除部门用户
	 * 
	 * @param unitFid
	 * @return
	 */
	public boolean deleteByUnitFid(int unitFid) {
		SQLiteDatabase db = database.getWriteDatabase();
		String whereClause = "unitFid=?";
		// unitFid is bound as text, e.g. 12 becomes "12".
		String[] whereArgs = new String[] { unitFid + "" };
		int count;
		if (!(db instanceof SQLiteDatabase)) {
			count = db.delete(tableName, whereClause, whereArgs);
		} else {
			count = NBSSQLiteInstrumentation.delete(db ,tableName, whereClause, whereArgs);
		}

		return count > 0;
	}

	/**
	 * 删除 不属于团队的人
	 *
	 * @param deptTeams
	 * @return
	 */
	public int deleteNotInTeams(List<ContactsDepartmentInfo> deptTeams) {
		// Guests get 0 without the table being touched.
		if (AccountManager.getInstance().isGuest()) {
			return 0;
		}
		// 自动动态拼接where
		StringBuffer whereClause = new StringBuffer();
		List<String> whereArgs = new ArrayList<>();
		// The clause starts with unitFid = -1, and each team ppath adds "and ppath not like ?", so
		// only rows of unit -1 whose ppath begins with none of the team paths are deleted, e.g.
		// team "/1/2" gives args "-1" and "/1/2%".
		whereClause.append("unitFid").append(" = ?");
		whereArgs.add("-1");
		if (deptTeams != null && !deptTeams.isEmpty()) {
			for (int i = 0; i < deptTeams.size(); i++) {
				ContactsDepartmentInfo contactsDepartmentInfo = deptTeams.get(i);
				String ppath = contactsDepartmentInfo.getPpath();
				if (!TextUtils.isEmpty(ppath)) {
					// Spaces become % wildcards and a trailing % makes a prefix match, e.g. "a b"
					// becomes "a%b%".
					ppath = ppath.replace(" ", "%");
					// like匹配的规则 ppath路径不是以本地路径开头
					ppath = ppath + "%";
					whereClause.append(" and ");
					whereClause.append("ppath").append(" not like ?");
					whereArgs.add(ppath);
				}
			}
		}
		SQLiteDatabase db = database.getReadDatabase();
		// like 区分大小写
		if (!(db instanceof SQLiteDatabase)) {
			// Makes LIKE case-sensitive on this connection, so paths differing only in letter case
			// do not match each other.
			db.execSQL("PRAGMA case_sensitive_like = 1");
		} else {
			NBSSQLiteInstrumentation.execSQL(db ,"PRAGMA case_sensitive_like = 1");
		}
		LogFacade.createWriter().getLogger().i(TAG, "deleteContactPersonNotInTeamByPpath = " + whereClause);

		int count;
		if (!(db instanceof SQLiteDatabase)) {
			count = db.delete(tableName, whereClause.toString(), whereArgs.toArray(new String[0]));
		} else {
			count = NBSSQLiteInstrumentation.delete(db ,tableName, whereClause.toString(), whereArgs.toArray(new String[0]));
		}
		return count;
	}

	/**
	 * 删除 unitFid 不在 fids 中的数据
	 * 
	 * @param fids
	 * @return
	 */
	public boolean deleteNotExistDeptByFid(String fids) {
		// Empty input deletes nothing and reports success.
		if (TextUtils.isEmpty(fids)) {
			return true;
		}
		LogFacade.createWriter().getLogger().i(TAG, "deleteNotExistDeptByFid = " + fids);
		// E.g. "3,5," becomes "3,5", giving placeholders "?,?" and args "3" and "5", so rows of
		// every unit other than 3 and 5 are deleted.
		if (fids.endsWith(",")) {
			// 去掉最后一个逗号
			fids = fids.substring(0, fids.length() - 1);
		}
		StringBuilder placeholders = new StringBuilder();
		List<String> args = new ArrayList<>();
		for (String part : fids.split(",")) {
			String value = part.trim();
			// Blank pieces, such as the middle of "3,,5", add no placeholder.
			if (value.isEmpty()) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(value);
		}
		String whereClause = "unitFid not in (" + placeholders + ")";
		String[] whereArgs = args.toArray(new String[0]);
		SQLiteDatabase db = database.getWriteDatabase();
		boolean result = false;
		int count;
		if (!(db instanceof SQLiteDatabase)) {
			count = db.delete(tableName, whereClause, whereArgs);
		} else {
			count = NBSSQLiteInstrumentation.delete(db ,tableName, whereClause, whereArgs);
		}
		// True only when at least one row was deleted.
		if (count > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * 按单位fid查询关联数据
	 */
	public List<PersonsDeptsInfo> queryByFids(String fids) {
		// ppath starts empty, so the pattern ends up as "%" and matches any non-null ppath,
		// leaving unitFid as the real filter.
		String ppath = "";
		ppath = ppath.replace(" ", "%");
		ppath = ppath + "%";
		SQLiteDatabase db = database.getReadDatabase();
		String sql = "PRAGMA case_sensitive_like = 1";
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db ,sql);
		}
		// Each comma-separated fid is bound to its own ?, so "1,2" matches units 1 and 2.
		String[] fidParts = ("" + fids).split(",");
		StringBuilder placeholders = new StringBuilder();
		// Slot 0 holds the ppath pattern and the fids follow, e.g. "3, 5" gives {"%", "3", "5"}
		// with placeholders "?,?".
		String[] whereArgs = new String[fidParts.length + 1];
		whereArgs[0] = ppath;
		for (int i = 0; i < fidParts.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			whereArgs[i + 1] = fidParts[i].trim();
		}
		String whereClause = "ppath" + " like ?" + " and " + "unitFid" + " in ( " + placeholders + " )";
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, null, whereClause, whereArgs, null, null, null);
		}
		return query(cursor, personsDeptsReader);
	}

	/**
	 * 通过部门的关联关系查询该部门下的人所在的部门关联关系
	 * 
	 * @param ppath
	 * @param unitfid
	 * @return
	 */
	public List<PersonsDeptsInfo> queryByPpath(String ppath, String unitfid) {
		// ppath must be non-null; "/1/2" becomes "/1/2%", matching that path and everything under
		// it in the given unit.
		ppath = ppath.replace(" ", "%");
		ppath = ppath + "%";
		SQLiteDatabase db = database.getReadDatabase();
		String sql = "PRAGMA case_sensitive_like = 1";
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			NBSSQLiteInstrumentation.execSQL(db ,sql);
		}
		String whereClause = "ppath" + " like ?" + " and " + "unitFid" + "=?";
		// Appending to "" turns a null unitfid into "null".
		String[] whereArgs = new String[] { ppath, "" + unitfid };
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, null, whereClause, whereArgs, null, null, null);
		}
		return query(cursor, personsDeptsReader);
	}

	/**
	 * 查询不属于团队的关联数据
	 * 
	 * @param deptTeams
	 * @return
	 */
	public List<PersonsDeptsInfo> queryInTeams(List<ContactsDepartmentInfo> deptTeams) {
		// Builds the same where clause as deleteNotInTeams but returns the rows instead of
		// deleting them; guests get null rather than an empty list.
		if (AccountManager.getInstance().isGuest()) {
			return null;
		}
		// 自动动态拼接where
		StringBuffer whereClause = new StringBuffer();
		List<String> whereArgs = new ArrayList<>();
		whereClause.append("unitFid").append(" = ?");
		whereArgs.add("-1");
		if (deptTeams != null && !deptTeams.isEmpty()) {
			for (int i = 0; i < deptTeams.size(); i++) {
				ContactsDepartmentInfo contactsDepartmentInfo = deptTeams.get(i);
				String ppath = contactsDepartmentInfo.getPpath();
				if (!TextUtils.isEmpty(ppath)) {
					ppath = ppath.replace(" ", "%");
					// like匹配的规则 ppath路径不是以本地路径开头
					ppath = ppath + "%";
					whereClause.append(" and ");
					whereClause.append("ppath").append(" not like ?");
					whereArgs.add(ppath);
				}
			}
		}

		SQLiteDatabase db = database.getReadDatabase();
		// like 区分大小写
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL("PRAGMA case_sensitive_like = 1");
		} else {
			NBSSQLiteInstrumentation.execSQL(db ,"PRAGMA case_sensitive_like = 1");
		}
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, null, whereClause.toString(), whereArgs.toArray(new String[0]), null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, null, whereClause.toString(), whereArgs.toArray(new String[0]), null, null, null);
		}
		return query(cursor, personsDeptsReader);
	}

	/**
	 * 通过uid。unitfid 查询
	 * 
	 * @param uid
	 * @param unitfid
	 * @return
	 */
	public List<PersonsDeptsInfo> queryByUidAndUnit(String uid, int unitfid) {
		SQLiteDatabase db = database.getReadDatabase();
		String selection = "uid=? and unitFid=?";
		String[] selectionArgs = new String[] { uid, unitfid + "" };
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, null, selection, selectionArgs, null, null, null);
		}
		return query(cursor, personsDeptsReader);
	}

	/**
	 * 根据uid 查询数据库有几个重复数据
	 * 
	 * @param uid
	 * @return
	 */
	public int countByUid(String uid) {
		// -1 marks a guest session, distinct from a real count of 0.
		if (AccountManager.getInstance().isGuest()) {
			return -1;
		}
		SQLiteDatabase db = database.getReadDatabase();
		StringBuffer queryStr = new StringBuffer();
		queryStr.append("select count(1) from ").append(tableName + " where uid = ?");
		// String.valueOf turns a null uid into "null".
		String[] selectionArgs = new String[] { String.valueOf(uid) };
		int count = 0;
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.rawQuery(queryStr.toString(), selectionArgs);
		} else {
			cursor = NBSSQLiteInstrumentation.rawQuery(db ,queryStr.toString(), selectionArgs);
		}
		try {
			// count(1) always yields exactly one row, so moveToFirst lands on it and column 0
			// holds the count.
			cursor.moveToFirst();
			count = cursor.getInt(0);
		} finally {
			cursor.close();
		}
		return count;
	}

	/**
	 * 通过部门ID查询某个部门的所有用户信息
	 * 
	 * @param deptid
	 * @return
	 */
	public List<PersonsDeptsInfo> queryByDeptId(String deptid) {
		SQLiteDatabase db = database.getReadDatabase();
		String whereClause = "deptid=? ";
		String[] selectionArgs = new String[] { deptid };
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, null, whereClause, selectionArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, null, whereClause, selectionArgs, null, null, null);
		}
		return query(cursor, personsDeptsReader);
	}

	/**
	 * 通过部门ID查询某个部门的所有用户uid
	 * 
	 * @param deptid
	 * @return
	 */
	public List<String> getPersonUidsByDeptId(String deptid) {
		SQLiteDatabase db = database.getReadDatabase();
		Cursor cursor;
		// Timestamps before and after the query are logged under the ContactPersonFragment tag
		// together with the row count.
		LogFacade.createWriter().d(ContactPersonFragment.class.getSimpleName(), "start=getPersonsByDeptId===================:" + System.currentTimeMillis());
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, new String[] { "uid" }, "deptid" + "=? ", new String[] { deptid }, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, new String[] { "uid" }, "deptid" + "=? ", new String[] { deptid },
					null, null, null);
		}
		LogFacade.createWriter().d(ContactPersonFragment.class.getSimpleName(),
				"end=getPersonsByDeptId===================:" + System.currentTimeMillis() + ":" + cursor.getCount());
		// stringReader reads column 0, which is uid in this projection.
		return query(cursor, stringReader);
	}

	/**
	 * 通过unitFid查询所有用户uid
	 * 
	 * @return
	 */
	public List<String> getUidsByUnitFid(String unitFid) {
		SQLiteDatabase db = database.getReadDatabase();
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, new String[] { "uid" }, "unitFid" + "=? ", new String[] { unitFid }, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, new String[] { "uid" }, "unitFid" + "=? ", new String[] { unitFid },
					null, null, null);
		}
		// Only the uid column is projected, so stringReader returns uids in cursor order,
		// duplicates included.
		return query(cursor, stringReader);
	}

	// 获取用户所在、且 open 为 2 的已选部门
	public List<ContactsDepartmentInfo> getOpenDeptsForUser(String uid, List<ContactsDepartmentInfo> selectedDeptItems) {
		List<ContactsDepartmentInfo> result = new ArrayList<ContactsDepartmentInfo>();
		// An empty or null selection returns an empty list without querying.
		if (selectedDeptItems == null || selectedDeptItems.isEmpty()) {
			return result;
		}
		SQLiteDatabase db = database.getReadDatabase();
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(tableName, null, "uid" + "=?", new String[] { uid }, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db ,tableName, null, "uid" + "=?", new String[] { uid }, null, null, null);
		}
		List<PersonsDeptsInfo> udepts = query(cursor, personsDeptsReader);
		// Only selected departments with open equal to 2 are checked; each is compared as text
		// with every deptid of the user's rows, e.g. selected dept "7" with user rows for depts 7
		// and 9 yields [dept 7], and two rows for dept 7 would add it twice.
		if (udepts != null && udepts.size() > 0) {
			for (int i = 0; i < selectedDeptItems.size(); i++) {
				String deptid = selectedDeptItems.get(i).getId();
				if (selectedDeptItems.get(i).getOpen() == 2) {
					for (int p = 0; p < udepts.size(); p++) {
						if (deptid.equals("" + udepts.get(p).getDeptid())) {
							result.add(selectedDeptItems.get(i));
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 插入一条数据
	 * 
	 * @param personsDeptsInfo
	 * @return
	 */
	public final boolean insert(PersonsDeptsInfo personsDeptsInfo, String unitFid) {
		boolean isinsert = false;
		if (personsDeptsInfo == null) {
			return isinsert;
		}
		// Locks on this, the same monitor as the synchronized insertAll, so single inserts and
		// batches do not interleave.
		synchronized (this) {
			SQLiteDatabase db = database.getWriteDatabase();
			ContentValues values = toContentValues(personsDeptsInfo, unitFid);
			long rowId = -1L;
			if (!(db instanceof SQLiteDatabase)) {
				rowId = db.insert(tableName, null, values);
			} else {
				// A plain insert returns -1 when a constraint blocks the row, so an existing
				// duplicate gives false here instead of replacing it.
				rowId = NBSSQLiteInstrumentation.insert(db ,tableName, null, values);
			}
			if (rowId > 0) {
				isinsert = true;
			}
		}
		return isinsert;
	}

	/**
	 * Maps a full row by column name, with uid and unitFid read as strings and the rest as ints;
	 * every query here that selects all columns uses it.
	 */
	public static final RowMapper<PersonsDeptsInfo> personsDeptsReader = new AbstractRowMapper<PersonsDeptsInfo>() {
		@Override
		public PersonsDeptsInfo mapRow(Cursor cursor) throws SQLiteException {
			PersonsDeptsInfo personsDeptsInfo = new PersonsDeptsInfo();
			personsDeptsInfo.setUid(getString(cursor, "uid"));
			personsDeptsInfo.setDeptid(getInt(cursor, "deptid"));
			personsDeptsInfo.setFid(getInt(cursor, "fid"));
			personsDeptsInfo.setRootDeptid(getInt(cursor, "rootDeptid"));
			personsDeptsInfo.setPpath(getString(cursor, "ppath"));
			personsDeptsInfo.setUnitFid(getString(cursor, "unitFid"));
			return personsDeptsInfo;
		}
	};

	/**
	 * Reads only column 0, so it suits queries that project a single column such as uid.
	 */
	public static final RowMapper<String> stringReader = new AbstractRowMapper<String>() {
		@Override
		public String mapRow(Cursor cursor) throws SQLiteException {
			String uid = cursor.getString(0);
			return uid;
		}
	};
}
