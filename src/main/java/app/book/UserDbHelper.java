/*
 * Owns one static SQLite handle to user_data.db, opened lazily by getDatabase from the public or
 * the per-user directory as BookProviderUris.usePublicDir selects. On a newly created file it
 * builds all tables and seeds a version row and a default font. On an existing file it reads the
 * stored version and, if it is below DB_VERSION, upgrades each table and writes the new version.
 * closeDatabase, which both constructors call, drops the handle so the next getDatabase reopens it
 * and resolves the directory again. The SQL helpers all work on that shared handle.
 */
package app.book;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.dao.ReaderTables.BookMarkCloudLogTable;
import com.elnoren.dao.ReaderTables.BookMarkTable;
import com.elnoren.dao.ReaderTables.CloudSettingsTable;
import com.elnoren.dao.ReaderTables.DbVersionTable;
import com.elnoren.dao.ReaderTables.FontTable;
import com.elnoren.dao.ReaderTables.NoteCloudLogTable;
import com.elnoren.dao.ReaderTables.NoteTable;
import com.elnoren.dao.ReaderTables.ReadSettingsTable;
import com.elnoren.dao.ReaderTables.ShareRecordsTable;
import com.elnoren.reader.util.UserSessionStore;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.io.IOException;

@NBSInstrumented
public class UserDbHelper {

	/**
	 * Kept in db_version; an existing file whose stored version is lower is upgraded when opened.
	 */
	public static final int DB_VERSION = 3;
	public static final String DB_NAME = "user_data.db";

	public static final String TABLE_BOOK_NOTE = "bookNote";
	public static final String TABLE_CLOUD_SETTINGS = "cloud_settings";
	public static final String TABLE_NOTE_CLOUD_LOG = "note_cloud_log";
	public static final String TABLE_BOOKMARK_CLOUD_LOG = "book_mark_cloud_log";
	public static final String TABLE_SHARE_RECORDS = "share_records";
	public static final String TABLE_READ_SETTINGS = "read_settings";
	public static final String TABLE_DB_VERSION = "db_version";
	/**
	 * Set by getDatabase and cleared by closeDatabase; null means the next getDatabase opens the
	 * file again.
	 */
	public static SQLiteDatabase database = null;

	/**
	 * Both constructors close and reset the shared static handle, which affects every
	 * user of the class.
	 */
	public UserDbHelper(Context context) {
		closeDatabase();
	}

	public UserDbHelper() {
		closeDatabase();
	}
	
	/**
	 * Synchronized on the class together with getDatabase, so a close cannot interleave with the
	 * lazy open.
	 */
	public static synchronized void closeDatabase() {
		if (database == null) {
			return;
		}
		if (database.isOpen()) {
			database.close();
		}
		database = null;
	}

	/**
	 * insert user_data database version.
	 * @param version db version
	 * @param updateTime update time
	 */
	public static void insertDbVersion(int version, long updateTime) {
		// Values are concatenated into the SQL text; remark is stored as an empty string.
		String insertVersion = "INSERT INTO " + TABLE_DB_VERSION + 
				" (version, remark, update_time) VALUES (" + version + 
				", '', " + updateTime +");";
		// For a non-null handle instanceof is true, so the statement goes through
		// NBSSQLiteInstrumentation.
		if(!(database instanceof SQLiteDatabase)){
			database.execSQL(insertVersion);
		}else{
			NBSSQLiteInstrumentation.execSQL(database, insertVersion);
		}
	}
	

	/**
	 * Seeds one font row marked as default (fontDefault 1), with insertTime and updateTime both
	 * set to the given time.
	 */
	public static void insertDefaultFont(long updateTime){
		String insertDefaultFont = null;
		//字体数据
			insertDefaultFont = "INSERT INTO bookFont"
					+ " (fontTitle, fontName, fontDefault, insertTime,"
					+ " updateTime) VALUES ('黑体', 'simhei.ttf', 1, "
					+ updateTime + ", " + updateTime + ");";

		if(!(database instanceof SQLiteDatabase)){
			database.execSQL(insertDefaultFont);
		}else{
			NBSSQLiteInstrumentation.execSQL(database, insertDefaultFont);
		}
	}
	
	
	

	/**
	 * read database version in db_version table.
	 * @param rdb database
	 * @return db version
	 */
	public static int readDbVersion(SQLiteDatabase rdb){
		// Returns 0 when the query throws, for example when db_version is missing, or when the
		// table is empty; otherwise it returns the version in the first row.
		int version = 0;
		Cursor cursor = null;
		try {
			if(!(rdb instanceof SQLiteDatabase)){
				cursor = rdb.query(TABLE_DB_VERSION, null, null, null, null, null, null);
			}else{
				cursor = NBSSQLiteInstrumentation.query(rdb, TABLE_DB_VERSION, null, null, null, null, null, null);
			}
		} catch (Exception e) {
			return version;
		}
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			int versionIdx = cursor.getColumnIndex("version");
			version = cursor.getInt(versionIdx);
		}
		cursor.close();
		return version;
	}

	/**
	 * 获取存储数据库对象
	 * @return SQLiteDatabase
	 * 
	 * @return 返回数据库对象
	 */
	public static synchronized   SQLiteDatabase  getDatabase() {
		if (database == null) {
			String userdir = null;
			if (BookProviderUris.usePublicDir) {
				String publicDirPath = UserSessionStore
						.getPublicDirPath();
				userdir = publicDirPath;
			} else {
				String dirPath = UserSessionStore.getUserDirPath();
				userdir = dirPath;
			}
			// flag below records whether this file is new, which decides between createTables and
			// the version check.
			File dbFile = new File(userdir + "/" + DB_NAME);
			boolean flag = false;
			if (!dbFile.exists()) {
				flag = true;
				try {
					// If this fails, openOrCreateDatabase still creates the file, and flag stays
					// true.
					dbFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			} catch (Exception e) {
				e.printStackTrace();
				// database stays null here, so the next call retries the open.
				return null;
			}

			if (flag) {
				createTables();
			} else {
				int version = readDbVersion(database);
				// Example: a stored 2 is below 3, so every table is upgraded or created and
				// db_version is set to 3; a stored 3 skips both steps.
				if (version < DB_VERSION) {
					upgradeTables();
					updateDbVersion(DB_VERSION);
				}
			}
		}

		return database;
	}
	
	/**
	 * getDatabase calls this for a fresh file; it creates nine tables through DaoHelper and then
	 * writes the version row and the default font with one timestamp.
	 */
	public static void createTables() {
		if (database == null) {
			return ;
		}
		long updateTime = System.currentTimeMillis();
		DaoHelper.createTable(database, new CloudSettingsTable(), null);
		DaoHelper.createTable(database, new NoteCloudLogTable(), null);
		DaoHelper.createTable(database, new BookMarkCloudLogTable(), null);
		DaoHelper.createTable(database, new ShareRecordsTable(), null);
		DaoHelper.createTable(database, new ReadSettingsTable(), null);
		DaoHelper.createTable(database, new DbVersionTable(), null);
		DaoHelper.createTable(database, new BookMarkTable(), null);
		DaoHelper.createTable(database, new FontTable(), null);
		DaoHelper.createTable(database, new NoteTable(), null);
		
		// These inserts need db_version and bookFont to exist, so they come after the table
		// creation.
		insertDbVersion(DB_VERSION, updateTime);
		insertDefaultFont(updateTime);
	}

	/**
	 * update user_data database version.
	 * @param newVer db version
	 */
	public static void updateDbVersion(int newVer){
		if (database == null) {
			return ;
		}
		long now = System.currentTimeMillis();
		try {
		
			// No WHERE clause: every db_version row gets the new version and time, and an empty
			// table stays empty.
			String sql = "UPDATE " + TABLE_DB_VERSION + " SET version=" 
						+ newVer + ", update_time=" + now + ";";
			if(!(database instanceof SQLiteDatabase)){
				database.execSQL(sql);
			}else{
				NBSSQLiteInstrumentation.execSQL(database, sql);
			}
		} catch (SQLException e) {
			// The failure is only logged, so getDatabase still returns the open handle.
			LogFacade.createWriter().e("UsersDbHelper", "update database version failed. newVer =" + newVer);
		}

	}
	
	
	/**
	 * 升级数据库
	 */
	public static void upgradeTables(){
	    
	    //云设置表
		if (DaoHelper.tableExists(database, TABLE_CLOUD_SETTINGS)) {
			// Each table is upgraded in place if it exists and created otherwise; unlike
			// createTables, no version or font row is inserted, so a db_version table created here
			// starts empty.
			DaoHelper.upgradeTable(database, new CloudSettingsTable(), null);
		} else {
			DaoHelper.createTable(database, new CloudSettingsTable(), null);
		}
		
		//笔记同步云表
		if (DaoHelper.tableExists(database, TABLE_NOTE_CLOUD_LOG)) {
			DaoHelper.upgradeTable(database, new NoteCloudLogTable(), null);
		} else {
			DaoHelper.createTable(database, new NoteCloudLogTable(), null);
		}
		
		//书签同步云表
		if (DaoHelper.tableExists(database, TABLE_BOOKMARK_CLOUD_LOG)) {
			DaoHelper.upgradeTable(database, new BookMarkCloudLogTable(), null);
		} else {
			DaoHelper.createTable(database, new BookMarkCloudLogTable(), null);
		}
		
		//共享记录表
		if (DaoHelper.tableExists(database, TABLE_SHARE_RECORDS)) {
			DaoHelper.upgradeTable(database, new ShareRecordsTable(), null);
		} else {
			DaoHelper.createTable(database, new ShareRecordsTable(), null);
		}
		
		//阅读设置表
		if (DaoHelper.tableExists(database, TABLE_READ_SETTINGS)) {
			DaoHelper.upgradeTable(database, new ReadSettingsTable(), null);
		} else {
			DaoHelper.createTable(database, new ReadSettingsTable(), null);
		}
		
		//数据版本表
		if (DaoHelper.tableExists(database, TABLE_DB_VERSION)) {
			DaoHelper.upgradeTable(database, new DbVersionTable(), null);
		} else {
			DaoHelper.createTable(database, new DbVersionTable(), null);
		}
		
		//书签记录表
		if (DaoHelper.tableExists(database, "bookMark")) {
			// bookMark and bookFont are checked by literal name, as no constant for them is
			// declared here.
			DaoHelper.upgradeTable(database, new BookMarkTable(), null);
		}else{
			DaoHelper.createTable(database, new BookMarkTable(), null);
		}

		//字体管理表
		if (DaoHelper.tableExists(database, "bookFont")) {
			DaoHelper.upgradeTable(database, new FontTable(), null);
		}else{
			DaoHelper.createTable(database, new FontTable(), null);
		}

		//笔记表
		if (DaoHelper.tableExists(database, TABLE_BOOK_NOTE)) {
			DaoHelper.upgradeTable(database, new NoteTable(), null);
		}else{
			DaoHelper.createTable(database, new NoteTable(), null);
		}
	}
	
}
