/*
 * Implements CloudDownDatabase for Room by creating, checking and wiping the single cloud_down
 * table and lazily supplying the DownCloudDao. createOpenHelper hands Room a delegate whose
 * callbacks run when the database file is created, opened, migrated or destroyed. Each SQL
 * statement goes through NBSSQLiteInstrumentation when the handle is an android SQLiteDatabase,
 * and through plain execSQL otherwise. The CREATE TABLE text and the expected columns in
 * onValidateSchema describe one schema and must change together with the identity hash.
 */
package com.elnoren.mobile.dalnetia.persistence.db;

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

import com.elnoren.mobile.dalnetia.persistence.db.dao.DownCloudDao;
import com.elnoren.mobile.dalnetia.persistence.db.dao.DownCloudDaoImpl;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
@SuppressWarnings({"unchecked", "deprecation"})
public final class CloudDownDatabase_Impl extends CloudDownDatabase {
  public volatile DownCloudDao _cloudDownDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version the delegate builds; it matches the version in the @Database
    // annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Thirteen columns: id is the TEXT primary key, the numeric fields such as type,
        // downState, totalSize, downSize and lastInsertTime are NOT NULL, and the text fields
        // allow null.
        if((Object) _db instanceof SQLiteDatabase ){
           NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `cloud_down` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `resId` TEXT, `objectId` TEXT, `localPath` TEXT, `name` TEXT, `downState` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `downSize` INTEGER NOT NULL, `puid` TEXT, `lastInsertTime` INTEGER NOT NULL, `remoteUrl` TEXT, `content` TEXT, PRIMARY KEY(`id`))");
        }else{
           _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_down` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `resId` TEXT, `objectId` TEXT, `localPath` TEXT, `name` TEXT, `downState` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `downSize` INTEGER NOT NULL, `puid` TEXT, `lastInsertTime` INTEGER NOT NULL, `remoteUrl` TEXT, `content` TEXT, PRIMARY KEY(`id`))");
        }
        if((Object) _db instanceof SQLiteDatabase ){
           NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }else{
           _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        // Stores the identity hash that RoomOpenHelper compares on later opens with the first hash
        // string passed to it, to catch a schema change that came without a version bump.
        if((Object) _db instanceof SQLiteDatabase ){
           NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '34e3631a284056cd4d126c7be9527f5e')");
        }else{
           _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '34e3631a284056cd4d126c7be9527f5e')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration; it drops the table and then tells each registered
        // callback, so listeners learn the data is gone.
        if((Object) _db instanceof SQLiteDatabase ){
           NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `cloud_down`");
        }else{
           _db.execSQL("DROP TABLE IF EXISTS `cloud_down`");
        }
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
        // mDatabase and the invalidation tracker are set before the callbacks run, so a callback's
        // onOpen can already query through this database.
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
        // Removes any FTS content-sync triggers so a migration can alter tables; this schema
        // declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // For each column this gives the SQL type, the NOT NULL flag and the primary key position,
        // where 1 marks id as the first and only key column and 0 means not part of the key.
        final HashMap<String, TableInfo.Column> _columnsCloudDown = new HashMap<String, TableInfo.Column>(13);
        _columnsCloudDown.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("resId", new TableInfo.Column("resId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("downState", new TableInfo.Column("downState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("downSize", new TableInfo.Column("downSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("puid", new TableInfo.Column("puid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("lastInsertTime", new TableInfo.Column("lastInsertTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("remoteUrl", new TableInfo.Column("remoteUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCloudDown.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudDown = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudDown = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudDown = new TableInfo("cloud_down", _columnsCloudDown, _foreignKeysCloudDown, _indicesCloudDown);
        // Reads the table as it exists on disk; any difference in columns, types, nullability,
        // key, foreign keys or indices makes the two TableInfo objects unequal.
        final TableInfo _existingCloudDown = TableInfo.read(_db, "cloud_down");
        if (! _infoCloudDown.equals(_existingCloudDown)) {
          // An invalid result makes RoomOpenHelper fail the open with this message, which shows
          // the expected and found tables side by side.
          return new RoomOpenHelper.ValidationResult(false, "cloud_down(com.elnoren.mobile.dalnetia.bean.DownCloudData).\n"
                  + " Expected:\n" + _infoCloudDown + "\n"
                  + " Found:\n" + _existingCloudDown);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "34e3631a284056cd4d126c7be9527f5e", "3a52621a1b24a1ee7c4346e442f4e4f1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only cloud_down is tracked, with no shadow tables or views, so observers are notified of
    // writes to that table alone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cloud_down");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since deleting and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if( !((Object) _db instanceof SQLiteDatabase)){
         // Deletes every row but keeps the table and its schema.
         _db.execSQL("DELETE FROM `cloud_down`");
      }else{
         NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `cloud_down`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the checkpoint happens whether or not the delete succeeded; FULL moves
      // the write-ahead log back into the main file before the vacuum.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction opened
      // by the caller is still active.
      if (!_db.inTransaction()) {
        if( !((Object) _db instanceof SQLiteDatabase)){
           _db.execSQL("VACUUM");
        }else{
           NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        }
      }
    }
  }

  @Override
  public DownCloudDao getCloudDownDao() {
    // After the first call this returns without locking; the lock only guards creation, so at most
    // one DownCloudDaoImpl is made per database instance.
    if (_cloudDownDao != null) {
      return _cloudDownDao;
    } else {
      synchronized(this) {
        if(_cloudDownDao == null) {
          _cloudDownDao = new DownCloudDaoImpl(this);
        }
        return _cloudDownDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so an upgrade past version 1 needs a migration given to the
    // builder or a destructive fallback.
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
    // The list is whatever DownCloudDaoImpl.getRequiredConverters returns; Room uses this map to
    // check that each required converter is available when the database is built.
    _typeConvertersMap.put(DownCloudDao.class, DownCloudDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
