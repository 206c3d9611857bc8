/*
 * Opens and maintains one SQLite database per manager. init records the file name and the
 * TableSchema classes, then forces a writable open so the inner SQLiteOpenHelper runs onCreate or
 * onUpgrade over those classes. The helper is built lazily on the first open and then reused, so
 * dbName and tableClasses must be set before any open. onCreate and onUpgrade create or migrate
 * each table, add lookup and unique indexes, and delete duplicate rows before each unique index is
 * built. The read and write getters retry off the main thread when the file is locked, while the
 * open* methods let failures reach the caller.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;
import com.elnoren.mobile.group.dao.GroupUnreadMessageDao2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import android.database.SQLException;

/**
 * 数据池管理器
 * 
 **/

@NBSInstrumented
public class DatabaseManager {

	// The Object of DatabaseOpenHelper
	public DatabaseOpenHelper openHelper = null;
	// The android Context
	public Context appContext = null;

	// The DatabaseManager instance
	public static DatabaseManager instance2;

	// DEFAULT Database version
	public static int DEFAULT_VERSION;
	// Database's Default Name
	public String dbName;

	// Store the database's table class object;
	public Class[] tableClasses;

	// Last version int
	public static int lastVersion;

	/**
	 * Static bridge that lets the inner helper's onUpgrade run a prefix upgrade on its enclosing
	 * manager.
	 */
	public static void processTables(DatabaseManager databaseManager, SQLiteDatabase db, TableSchema schema) {
		databaseManager.processTablesWithPrefix(db, schema);
	}

	/**
	 * Upgrades every table whose name starts with the schema's table name, so groupUnreadMessage
	 * and groupUnreadMessage_2 both match and are migrated with the same schema. LIKE compares
	 * ASCII letters case-insensitively and treats an underscore in the name as a one-character
	 * wildcard, so the match can be wider than the literal prefix.
	 */
	public final void processTablesWithPrefix(SQLiteDatabase db, TableSchema schema) {
		String sql = "select name from sqlite_master where type='table' and name like '" + schema.getTableName() + "%';";
		Cursor cursor ; 
		if(db instanceof SQLiteDatabase){
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
		}else{
			cursor = db.rawQuery(sql, null);
		}
	
		if (cursor != null) {
			while(cursor.moveToNext()){
				// Each matching name is passed on wrapped in double quotes, e.g.
				// groupUnreadMessage_2 becomes "groupUnreadMessage_2", and is upgraded against the
				// one schema given.
				String tableName = String.format("\"%s\"", cursor.getString(cursor.getColumnIndex("name")));
				DaoHelper.upgradeTable(db, schema,tableName);
			}
			// With no matching tables the loop does nothing and the cursor is simply closed.
			cursor.close();
		}
	}
	
	// Constructor
	public DatabaseManager() {
		
	}
	/**
	 * Keeps only the application context, so a long-lived manager does not hold on to an activity.
	 */
	public DatabaseManager(Context context) {
		this.appContext = context.getApplicationContext();
	}

	public void onInit(){
		
	}
	
	/**
	 * Lazily creates the base-class shared instance. It is separate from the instances kept by
	 * each subclass's own getInstance, and synchronized so that two threads cannot build two of
	 * them.
	 */
	public static synchronized DatabaseManager getInstance2(Context context) {
		if(instance2 == null) {
			instance2 = new DatabaseManager(context.getApplicationContext());
		}
		return instance2;
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * Returns a readable database, creating the helper with the current dbName on first use. If
	 * the file is locked, a background thread sleeps 300 ms and tries again, repeating until an
	 * open succeeds or the sleep is interrupted. On the main thread, or after an interruption, it
	 * returns null, so callers must handle null.
	 */
	public SQLiteDatabase getReadDatabase() {
		if(null == openHelper) {
			openHelper = new DatabaseOpenHelper(appContext, dbName);
		}
		
		SQLiteDatabase db = null;
		try {
			db = openHelper.getReadableDatabase();
		} catch (SQLiteDatabaseLockedException lockException) {
			lockException.printStackTrace();
			if(Looper.myLooper() != Looper.getMainLooper()) {
				try {
					Thread.sleep(300);
					return getReadDatabase();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return db;
	}

	/**
	 * Same lock handling as getReadDatabase, but for a writable database; the first writable open
	 * is what triggers onCreate or onUpgrade.
	 */
	public SQLiteDatabase getWriteDatabase() {
	    if(null == openHelper)
	    {
	    	openHelper = new DatabaseOpenHelper(appContext, dbName);
	    }
	   
	    SQLiteDatabase db = null;
        try {
        	db = openHelper.getWritableDatabase();
        } catch (SQLiteDatabaseLockedException lockException) {
        	lockException.printStackTrace();
        	if(Looper.myLooper() != Looper.getMainLooper()) {
        		try {
        			Thread.sleep(300);
        			return getWriteDatabase();
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        	}
        }
        return db;
    }

	/**
	 * Unlike getWriteDatabase there is no retry: a lock or any other SQLException goes straight to
	 * the caller instead of yielding null.
	 */
	public SQLiteDatabase openWritableDatabase() throws SQLException {
		if(null == openHelper) {
			openHelper = new DatabaseOpenHelper(appContext, dbName);
		}
    	return openHelper.getWritableDatabase();
	}

	/**
	 * Readable counterpart of openWritableDatabase, with the same no-retry behaviour.
	 */
	public SQLiteDatabase openReadableDatabase() throws SQLException {
		if(null == openHelper) {
			openHelper = new DatabaseOpenHelper(appContext, dbName);
		}
		return openHelper.getReadableDatabase();
	}

	/**
	 * Must run before any other open. tableClasses is read by onCreate and onUpgrade, and the
	 * helper built on the first open keeps the dbName set at that time, so a later init with
	 * another name still uses the old file. The write open at the end makes the create or upgrade
	 * happen now rather than on the first query.
	 */
	public void init(String dbName, Class[] tables) {
		this.dbName = dbName;
		this.tableClasses = tables;
		getWriteDatabase();
	}

	/**
	 * 数据库操作类
	 * 
	 */
	@NBSInstrumented
	public class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Uses the shared static DEFAULT_VERSION, which must be set to 1 or more before the first
		 * open because SQLiteOpenHelper rejects lower versions; raising it triggers onUpgrade for
		 * existing files.
		 */
		public DatabaseOpenHelper(Context context, String name) {
			this(context, name, DEFAULT_VERSION);
		}

		public DatabaseOpenHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}


		/**
		 * onConfigure runs before onCreate, onUpgrade and onOpen, so write-ahead logging is
		 * already on for every migration and for all later access, letting readers work alongside
		 * one writer.
		 */
		@Override
		public void onConfigure(SQLiteDatabase db) {
			super.onConfigure(db);
			setWriteAheadLoggingEnabled(true);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file has no schema yet; lastVersion -1 marks a freshly created
			// database.
			lastVersion = -1;
			for (Class clazz : tableClasses) {
				try {
					// Each schema class needs a public no-argument constructor. If instantiation
					// fails, the error is printed and that table is skipped while the loop goes
					// on; other exceptions propagate and roll back the create.
					TableSchema schema = (TableSchema)clazz.newInstance();
					DaoHelper.createTable(db, schema,schema.getTableName());
					// Extra indexes are added only right after their own table is created, matched
					// by exact table name.
					if(StringUtils3.isEqual(schema.getTableName(),"note_imgs") && DaoHelper.tableExists(db, "note_imgs")){
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "create unique index if not exists idx_select_image on note_imgs(id)");
						}else{
							db.execSQL("create unique index if not exists idx_select_image on note_imgs(id)");
						}						
					}
					if(StringUtils3.isEqual(schema.getTableName(), "note2") && DaoHelper.tableExists(db, "note2")){
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "create unique index if not exists idx_select_note on note2(local_id)");
						}else{			
							db.execSQL("create unique index if not exists idx_select_note on note2(local_id)");
						}
						
					}
					if(StringUtils3.isEqual(schema.getTableName(), "note_book2") && DaoHelper.tableExists(db, "note_book2")){
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "create unique index if not exists idx_select_notebook on note_book2(local_id)");
						}else{	
							db.execSQL("create unique index if not exists idx_select_notebook on note_book2(local_id)");
						}
					}
					// Order matters here. sendTag is first filled from send_sign so the grouping
					// below sees it. Duplicates per (puid, id, sendTag) are then deleted, keeping
					// the highest rowid, before the unique index is built, because a unique index
					// cannot be created over duplicate rows. For example, rowids 4 and 9 with
					// equal keys leave only 9.
					if(StringUtils3.isEqual(schema.getTableName(), "list_noticeinfo") && DaoHelper.tableExists(db, "list_noticeinfo")){
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "update list_noticeinfo set sendTag = send_sign where sendTag is null");
						}else{							
							db.execSQL("update list_noticeinfo set sendTag = send_sign where sendTag is null");
						}
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "create index if not exists idx_select_notice_2 on list_noticeinfo(puid,sendTag,isread,readStatus)");
						}else{
							db.execSQL("create index if not exists idx_select_notice_2 on list_noticeinfo(puid,sendTag,isread,readStatus)");
						}
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "create index if not exists idx_select_notice_3 on list_noticeinfo(puid,folderId,sendTag,isread,readStatus)");
						}else{
							db.execSQL("create index if not exists idx_select_notice_3 on list_noticeinfo(puid,folderId,sendTag,isread,readStatus)");
						}
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "delete from list_noticeinfo where rowid not in(select max(rowid) from list_noticeinfo group by puid, id, sendTag)");
						}else{
							db.execSQL("delete from list_noticeinfo where rowid not in(select max(rowid) from list_noticeinfo group by puid, id, sendTag)");
						}
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "create unique index if not exists idx_select_notice_4 on list_noticeinfo(puid,id,sendTag)");	
						}else{
							db.execSQL("create unique index if not exists idx_select_notice_4 on list_noticeinfo(puid,id,sendTag)");	
						}						
						if(db instanceof SQLiteDatabase){
							NBSSQLiteInstrumentation.execSQL(db, "create index if not exists idx_select_notice_5 on list_noticeinfo(puid,foldId)");
						}else{
							db.execSQL("create index if not exists idx_select_notice_5 on list_noticeinfo(puid,foldId)");
						}
						
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Records the version the file had before this upgrade in the static lastVersion,
			// which all managers share.
			lastVersion = oldVersion;
			for (Class clazz : tableClasses) {
				try {
					TableSchema schema = (TableSchema)clazz.newInstance();
					if(DaoHelper.tableExists(db, schema.getTableName())) {
						// An existing table is upgraded only when shouldUpgrade returns false; a
						// true result leaves that table untouched in this loop. Tables that are
						// missing are created instead.
						if(!schema.shouldUpgrade(db, oldVersion, newVersion)) {
							DaoHelper.upgradeTable(db, schema, schema.getTableName());
						}
					} else {
						DaoHelper.createTable(db, schema, schema.getTableName());
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			// Every table sharing the groupUnreadMessage prefix is migrated with the
			// GroupUnreadMessageDao2 schema through the prefix scan.
			if(DaoHelper.tableExists(db, "groupUnreadMessage")) {
				GroupUnreadMessageDao2 groupUnreadMessageDao2 = new GroupUnreadMessageDao2();
				DatabaseManager.processTables(DatabaseManager.this, db, groupUnreadMessageDao2);

			}
			// Files older than version 151 get operable and displayable set to 1 on every notebook
			// row, since the null where clause matches all rows.
			if(DaoHelper.tableExists(db, "note_book2")&&oldVersion<151){
				ContentValues values = new ContentValues();
				values.put("operable", 1);
				values.put("displayable", 1);
				if(db instanceof SQLiteDatabase){
					NBSSQLiteInstrumentation.update(db, "note_book2", values,null, null);					
				}else{
					db.update("note_book2", values,null, null);		
				}
			}
			// Duplicate removal and unique indexes run on every upgrade, not just for one version;
			// the if not exists clauses let these steps repeat without error.
			removeDuplicateNotes(db);
			removeDuplicateNotebooks(db);
			// Repeats the list_noticeinfo steps from onCreate, in the same order, for files
			// created before this version.
			if(DaoHelper.tableExists(db, "list_noticeinfo")){
				if(db instanceof SQLiteDatabase){
					NBSSQLiteInstrumentation.execSQL(db, "update list_noticeinfo set sendTag = send_sign where sendTag is null");
				}else{				
					db.execSQL("update list_noticeinfo set sendTag = send_sign where sendTag is null");
				}
				if(db instanceof SQLiteDatabase){
					NBSSQLiteInstrumentation.execSQL(db, "create index if not exists idx_select_notice_2 on list_noticeinfo(puid,sendTag,isread,readStatus)");
				}else{
					db.execSQL("create index if not exists idx_select_notice_2 on list_noticeinfo(puid,sendTag,isread,readStatus)");
				}
				if(db instanceof SQLiteDatabase){
					NBSSQLiteInstrumentation.execSQL(db, "create index if not exists idx_select_notice_3 on list_noticeinfo(puid,folderId,sendTag,isread,readStatus)");
				}else{					
					db.execSQL("create index if not exists idx_select_notice_3 on list_noticeinfo(puid,folderId,sendTag,isread,readStatus)");
				}
				if(db instanceof SQLiteDatabase){
					NBSSQLiteInstrumentation.execSQL(db, "delete from list_noticeinfo where rowid not in(select max(rowid) from list_noticeinfo group by puid, id, sendTag)");
				}else{
					db.execSQL("delete from list_noticeinfo where rowid not in(select max(rowid) from list_noticeinfo group by puid, id, sendTag)");
				}
				if(db instanceof SQLiteDatabase){
					NBSSQLiteInstrumentation.execSQL(db, "create unique index if not exists idx_select_notice_4 on list_noticeinfo(puid,id,sendTag)");	
				}else{
					db.execSQL("create unique index if not exists idx_select_notice_4 on list_noticeinfo(puid,id,sendTag)");	
				}
				
				if(db instanceof SQLiteDatabase){
					NBSSQLiteInstrumentation.execSQL(db, "create index if not exists idx_select_notice_5 on list_noticeinfo(puid,foldId)");
				}else{
					db.execSQL("create index if not exists idx_select_notice_5 on list_noticeinfo(puid,foldId)");
				}
			}
		}
		/**
		 * Treats a downgrade as an upgrade, so moving to a lower DEFAULT_VERSION re-runs the same
		 * migration instead of throwing, as the base SQLiteOpenHelper.onDowngrade does.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Keeps the row with the highest rowid for each local_id and then ensures the unique index;
	 * the delete must come first or the index creation fails on duplicates. For example, rowids 2
	 * and 8 with the same local_id leave only 8. Rows with a NULL local_id form one group, so only
	 * one of them survives.
	 */
	public void removeDuplicateNotebooks(SQLiteDatabase db) {
		if(DaoHelper.tableExists(db, "note_book2")){
			String sqlDelete="delete from note_book2 where rowid not in(select max(rowid) from note_book2 group by local_id)";
			String sqlCreate="create unique index if not exists idx_select_notebook on note_book2(local_id)";
			if(db instanceof SQLiteDatabase){
				NBSSQLiteInstrumentation.execSQL(db, sqlDelete);
			}else{
				db.execSQL(sqlDelete);
			}
			if(db instanceof SQLiteDatabase){
				NBSSQLiteInstrumentation.execSQL(db, sqlCreate);
			}else{			
				db.execSQL(sqlCreate);
			}
			
		}
	}

	/**
	 * Same procedure for note2, keyed on local_id; does nothing when the table is absent.
	 */
	public void removeDuplicateNotes(SQLiteDatabase db) {
		if(DaoHelper.tableExists(db, "note2")){
			String sqlDelete="delete from note2 where rowid not in(select max(rowid) from note2 group by local_id)";
			String sqlCreate="create unique index if not exists idx_select_note on note2(local_id)";
			if(db instanceof SQLiteDatabase){
				NBSSQLiteInstrumentation.execSQL(db, sqlDelete);
			}else{
				db.execSQL(sqlDelete);
			}
			if(db instanceof SQLiteDatabase){
				NBSSQLiteInstrumentation.execSQL(db, sqlCreate);
			}else{
				db.execSQL(sqlCreate);
			}
			
		}
	}

}
