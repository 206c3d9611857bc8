/*
 * Concrete Room database behind PlayerDatabase. It supplies the open helper that creates, drops,
 * opens and validates the record_video table, an invalidation tracker watching that table, and a
 * lazily built PlayerRecordDaoImpl. Room drives the delegate: createAllTables on a new file,
 * onOpen on each open, and onValidateSchema to compare the live table with the expected columns.
 * Each SQL statement goes through an instrumentation wrapper when the handle is an android
 * SQLiteDatabase and runs directly otherwise, so both branches of each pair must hold the same
 * SQL.
 */
package com.elnoren.videoplayer.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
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

@NBSInstrumented
public final class PlayerDatabase_Impl extends PlayerDatabase {
  /**
   * Volatile so that the unlocked first read in getRecordDao sees a fully built DAO.
   */
  public volatile PlayerRecordDao _playerRecordDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 matches the @Database annotation. The first hash string is the identity hash that
    // Room compares with the one stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The three-column primary key makes a row unique per video_id, ext_id and puid; only
        // video_name and extract may be NULL.
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS `record_video` (`video_id` TEXT NOT NULL, `ext_id` TEXT NOT NULL, `puid` TEXT NOT NULL, `video_name` TEXT, `duration` INTEGER NOT NULL, `playing_time` INTEGER NOT NULL, `insert_time` INTEGER NOT NULL, `extract` TEXT, PRIMARY KEY(`video_id`, `ext_id`, `puid`))");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `record_video` (`video_id` TEXT NOT NULL, `ext_id` TEXT NOT NULL, `puid` TEXT NOT NULL, `video_name` TEXT, `duration` INTEGER NOT NULL, `playing_time` INTEGER NOT NULL, `insert_time` INTEGER NOT NULL, `extract` TEXT, PRIMARY KEY(`video_id`, `ext_id`, `puid`))");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        // The stored hash must stay equal to the first string passed to RoomOpenHelper, otherwise
        // Room rejects the opened database.
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL(_db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3250b349fbd78455c70e97f25d9fa8eb')");
        } else {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3250b349fbd78455c70e97f25d9fa8eb')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL(_db, "DROP TABLE IF EXISTS `record_video`");
        } else {
          _db.execSQL("DROP TABLE IF EXISTS `record_video`");
        }
        // Registered callbacks hear about the destructive migration after the table has been
        // dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle is stored before the invalidation tracker is set up on it, and the
        // user callbacks run after that.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers before a migration; this schema has no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRecordVideo = new HashMap<String, TableInfo.Column>(8);
        // Positions 1 to 3 give each key column's place in the primary key, and 0 marks a non-key
        // column. The boolean is NOT NULL, and all of these must match the CREATE TABLE above.
        _columnsRecordVideo.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordVideo.put("ext_id", new TableInfo.Column("ext_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordVideo.put("puid", new TableInfo.Column("puid", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordVideo.put("video_name", new TableInfo.Column("video_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordVideo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordVideo.put("playing_time", new TableInfo.Column("playing_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordVideo.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordVideo.put("extract", new TableInfo.Column("extract", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordVideo = new TableInfo("record_video", _columnsRecordVideo, _foreignKeysRecordVideo, _indicesRecordVideo);
        final TableInfo _existingRecordVideo = TableInfo.read(_db, "record_video");
        // Any difference, such as a nullable duration, fails validation. The message lists the
        // expected and found table info for Room to report.
        if (! _infoRecordVideo.equals(_existingRecordVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "record_video(com.elnoren.videoplayer.db.PlayerRecord).\n"
                  + " Expected:\n" + _infoRecordVideo + "\n"
                  + " Found:\n" + _existingRecordVideo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3250b349fbd78455c70e97f25d9fa8eb", "eba5db69571e09fca7c9a1fdab029825");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper for the configured file name, using the
    // callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views. Only record_video is tracked, so observers refresh
    // after writes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "record_video");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deletes every row inside a transaction, and the finally block always ends it, even on
      // failure.
      super.beginTransaction();
      if ((Object) _db instanceof SQLiteDatabase) {
        NBSSQLiteInstrumentation.execSQL(_db, "DELETE FROM `record_video`");
      } else {
        _db.execSQL("DELETE FROM `record_video`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint runs next. VACUUM runs only when no outer transaction is open, since
      // SQLite does not allow VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL(_db, "VACUUM");
        } else {
          _db.execSQL("VACUUM");
        }
      }
    }
  }

  @Override
  public PlayerRecordDao getRecordDao() {
    // Double-checked creation: the fast path skips the lock, and the synchronized block on this
    // database makes sure only one DAO is built.
    if (_playerRecordDao != null) {
      return _playerRecordDao;
    } else {
      synchronized(this) {
        if(_playerRecordDao == null) {
          _playerRecordDao = new PlayerRecordDaoImpl(this);
        }
        return _playerRecordDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto migrations, matching the empty spec set below.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Whatever converter classes PlayerRecordDaoImpl reports are registered as required for the
    // DAO.
    _typeConvertersMap.put(PlayerRecordDao.class, PlayerRecordDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
