/*
 * Concrete Room database behind PlayerDatabase. Its open helper creates, validates and drops the
 * records_coursePlay table, and invalidation tracking covers that table. getDao builds the DAO
 * lazily. Each SQL statement branches on whether the handle is a platform SQLiteDatabase: if so,
 * it goes through the instrumentation wrapper; otherwise it goes straight to execSQL. Room calls
 * the delegate's hooks when the file is created, opened, migrated or validated.
 */
package com.elnoren.mobile.player.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pe.CoursePlayRecordDao;
import pe.CoursePlayRecordDaoImpl;

@SuppressWarnings("unchecked")
@NBSInstrumented
public final class PlayerDatabase_Impl extends PlayerDatabase {
	/**
	 * Volatile so the unsynchronized first check in getDao sees a fully built DAO.
	 */
	public volatile CoursePlayRecordDao _coursePlayRecordDao;

	public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Delegate version 1 matches the @Database version. RoomOpenHelper checks the two hash
		// strings against room_master_table to detect a changed schema.
		SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
			public void createAllTables(SupportSQLiteDatabase _db) {
				if (!((Object) _db instanceof SQLiteDatabase)) {
					// The composite key allows one row per video, chapter and puid combination;
					// video_name is the only nullable column.
					_db.execSQL("CREATE TABLE IF NOT EXISTS `records_coursePlay` (" +
							"`video_id` TEXT NOT NULL, " +
							"`chapter_id` TEXT NOT NULL, " +
							"`puid` TEXT NOT NULL, " +
							"`video_name` TEXT, " +
							"`duration` INTEGER NOT NULL, " +
							"`playing_time` INTEGER NOT NULL, " +
							"`max_played_time` INTEGER NOT NULL, " +
							"`insert_time` INTEGER NOT NULL, " +
							"PRIMARY KEY(`video_id`, `chapter_id`, `puid`))");
				}else {
					NBSSQLiteInstrumentation.execSQL(_db,"CREATE TABLE IF NOT EXISTS `records_coursePlay` (" +
							"`video_id` TEXT NOT NULL, " +
							"`chapter_id` TEXT NOT NULL, " +
							"`puid` TEXT NOT NULL, " +
							"`video_name` TEXT, " +
							"`duration` INTEGER NOT NULL, " +
							"`playing_time` INTEGER NOT NULL, " +
							"`max_played_time` INTEGER NOT NULL, " +
							"`insert_time` INTEGER NOT NULL, " +
							"PRIMARY KEY(`video_id`, `chapter_id`, `puid`))");
				}
				if(!((Object) _db instanceof SQLiteDatabase)){
					_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				}else {
					NBSSQLiteInstrumentation.execSQL(_db,"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				}
				if(!((Object) _db instanceof SQLiteDatabase)){
					// INSERT OR REPLACE on a fixed id keeps a single row holding the identity
					// hash, which is checked on later opens.
					_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bdd3619bd91f95033b6b70833800a46e')");
				}else {
					NBSSQLiteInstrumentation.execSQL(_db,"INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bdd3619bd91f95033b6b70833800a46e')");
				}
			}

			// Used when Room falls back to a destructive migration; after the drop, every
			// registered callback gets onDestructiveMigration.
			public void dropAllTables(SupportSQLiteDatabase _db) {
				if(!((Object) _db instanceof SQLiteDatabase)){
					_db.execSQL("DROP TABLE IF EXISTS `records_coursePlay`");
				}else {
					NBSSQLiteInstrumentation.execSQL(_db,"DROP TABLE IF EXISTS `records_coursePlay`");
				}

				if (PlayerDatabase_Impl.this.mCallbacks != null) {
					int _size = PlayerDatabase_Impl.this.mCallbacks.size();

					for(int _i = 0; _i < _size; ++_i) {
						((RoomDatabase.Callback)PlayerDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
					}
				}

			}

			public void onCreate(SupportSQLiteDatabase _db) {
				// Forwards to registered callbacks only after createAllTables has run.
				if (PlayerDatabase_Impl.this.mCallbacks != null) {
					int _size = PlayerDatabase_Impl.this.mCallbacks.size();

					for(int _i = 0; _i < _size; ++_i) {
						((RoomDatabase.Callback)PlayerDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
					}
				}

			}

			public void onOpen(SupportSQLiteDatabase _db) {
				// The handle is stored and the invalidation tracker set up before user callbacks
				// run, so a callback that queries finds the database ready.
				PlayerDatabase_Impl.this.mDatabase = _db;
				PlayerDatabase_Impl.this.internalInitInvalidationTracker(_db);
				if (PlayerDatabase_Impl.this.mCallbacks != null) {
					int _size = PlayerDatabase_Impl.this.mCallbacks.size();

					for(int _i = 0; _i < _size; ++_i) {
						((RoomDatabase.Callback)PlayerDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
					}
				}

			}

			public void onPreMigrate(SupportSQLiteDatabase _db) {
				DBUtil.dropFtsSyncTriggers(_db);
			}

			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}

			// Rebuilds the expected shape of records_coursePlay and compares it with what
			// TableInfo.read finds in the file. A mismatch returns false with both shapes in the
			// message, which Room treats as a failure.
			public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				HashMap<String, TableInfo.Column> _columnsrecords_coursePlay = new HashMap(8);
				// Key positions 1, 2 and 3 must follow the PRIMARY KEY column order in the CREATE
				// statement; non-key columns use 0.
				_columnsrecords_coursePlay.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 1, (String)null, 1));
				_columnsrecords_coursePlay.put("chapter_id", new TableInfo.Column("chapter_id", "TEXT", true, 2, (String)null, 1));
				_columnsrecords_coursePlay.put("puid", new TableInfo.Column("puid", "TEXT", true, 3, (String)null, 1));
				_columnsrecords_coursePlay.put("video_name", new TableInfo.Column("video_name", "TEXT", false, 0, (String)null, 1));
				_columnsrecords_coursePlay.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, (String)null, 1));
				_columnsrecords_coursePlay.put("playing_time", new TableInfo.Column("playing_time", "INTEGER", true, 0, (String)null, 1));
				_columnsrecords_coursePlay.put("max_played_time", new TableInfo.Column("max_played_time", "INTEGER", true, 0, (String)null, 1));
				_columnsrecords_coursePlay.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0, (String)null, 1));

				HashSet<TableInfo.ForeignKey> _foreignKeysrecords_coursePlay = new HashSet(0);
				HashSet<TableInfo.Index> _indicesrecords_coursePlay = new HashSet(0);
				TableInfo _inforecords_coursePlay = new TableInfo("records_coursePlay", _columnsrecords_coursePlay, _foreignKeysrecords_coursePlay, _indicesrecords_coursePlay);
				TableInfo _existrecords_coursePlay = TableInfo.read(_db, "records_coursePlay");
				if (!_inforecords_coursePlay.equals(_existrecords_coursePlay)) {
					return new RoomOpenHelper.ValidationResult(false, "records_coursePlay(com.elnoren.mobile.player.course.db.CoursePlayRecord).\n Expected:\n" + _inforecords_coursePlay + "\n Found:\n" + _existrecords_coursePlay);
				} else {
					return new RoomOpenHelper.ValidationResult(true, null);
				}
			}
		}, "bdd3619bd91f95033b6b70833800a46e", "5f0a7a7d86d871b835e62c4c037042d6");
		SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
		// The helper comes from the factory in the configuration, opening the named file with the
		// callback above.
		SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	public InvalidationTracker createInvalidationTracker() {
		HashMap<String, String> _shadowTablesMap = new HashMap(0);
		HashMap<String, Set<String>> _viewTables = new HashMap(0);
		// Only records_coursePlay is observed, and there are no shadow tables or views to map.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "records_coursePlay");
	}

	public void clearAllTables() {
		// The assertion passes when main-thread queries are allowed, as buildDatabase sets.
		super.assertNotMainThread();
		SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

		try {
			super.beginTransaction();
			if(!((Object) _db instanceof SQLiteDatabase)){
				_db.execSQL("DELETE FROM `records_coursePlay`");
			}else {
				NBSSQLiteInstrumentation.execSQL(_db,"DELETE FROM `records_coursePlay`");
			}
			super.setTransactionSuccessful();
		} finally {
			// The transaction always ends, even if the delete throws. VACUUM runs only outside any
			// enclosing transaction, since SQLite refuses it inside one.
			super.endTransaction();
			// A FULL checkpoint moves write-ahead log pages into the main file before VACUUM; the
			// returned cursor is closed at once.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				if(!((Object) _db instanceof SQLiteDatabase)){
					_db.execSQL("VACUUM");
				}else {
					NBSSQLiteInstrumentation.execSQL(_db,"VACUUM");
				}
			}

		}

	}

	public CoursePlayRecordDao getDao() {
		// Double-checked creation: each database instance builds at most one DAO, bound to itself.
		if (this._coursePlayRecordDao != null) {
			return this._coursePlayRecordDao;
		} else {
			synchronized(this) {
				if(this._coursePlayRecordDao == null) {
					this._coursePlayRecordDao = new CoursePlayRecordDaoImpl(this);
				}

				return this._coursePlayRecordDao;
			}
		}
	}

	@Override
	public List<Migration> getAutoMigrations(
			@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
		// No auto-migrations are declared, so an empty list is returned.
		return Arrays.asList();
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		return new HashSet<>();
	}

	@Override
	public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		Map<Class<?>, List<Class<?>>> map = new HashMap<>();
		// Maps the DAO class to the converters it needs, so Room can check that all of them are
		// supplied.
		map.put(CoursePlayRecordDao.class, CoursePlayRecordDaoImpl.getRequiredConverters());
		return map;
	}
}
