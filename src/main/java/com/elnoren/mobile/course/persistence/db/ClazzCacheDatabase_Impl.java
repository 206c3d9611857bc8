/*
 * Implements ClazzCacheDatabase for Room by supplying the open helper that creates, checks and
 * drops the ClazzCache table. It also provides the invalidation tracker for that table, table
 * clearing, and a DAO that is built lazily. createOpenHelper wires a RoomOpenHelper delegate whose
 * callbacks run when the file is opened: createAllTables for a new file, onValidateSchema to
 * compare the real table with the entity, and onOpen to record the handle. Each execSQL call goes
 * through NBSSQLiteInstrumentation when the handle is a framework SQLiteDatabase, and runs
 * directly on the SupportSQLiteDatabase otherwise.
 */
package com.elnoren.mobile.course.persistence.db;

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

import com.elnoren.mobile.course.persistence.db.dao.ClazzCacheDao;
import com.elnoren.mobile.course.persistence.db.dao.ClazzCacheDaoImpl;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public final class ClazzCacheDatabase_Impl extends ClazzCacheDatabase {
  /**
   * Created on first use by getClazzCacheDao. It is volatile so that threads reading it without
   * the lock see a fully built DAO.
   */
  public volatile ClazzCacheDao clazzCacheDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) matches the version 1 declared on ClazzCacheDatabase; its callbacks are how
    // RoomOpenHelper builds, validates and migrates the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each statement picks its path by handle type: a framework SQLiteDatabase goes through
        // the NBSSQLiteInstrumentation wrapper, and anything else calls execSQL directly. Both
        // paths run identical SQL.
        if(!((Object) _db instanceof SQLiteDatabase)) {
          // Primitive fields and @NonNull strings become NOT NULL columns. The key lists puid,
          // classId and courseId in that order, which onValidateSchema expects as key positions 1,
          // 2 and 3.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `ClazzCache` (`courseId` TEXT NOT NULL, `classId` TEXT NOT NULL, `isMirror` INTEGER NOT NULL, `fid` TEXT, `chatid` TEXT, `bbsid` TEXT, `courseName` TEXT, `clazzName` TEXT, `teacherfactor` TEXT, `imgUrl` TEXT, `role` INTEGER NOT NULL, `personid` TEXT, `puid` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`puid`, `classId`, `courseId`))");
        }else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `ClazzCache` (`courseId` TEXT NOT NULL, `classId` TEXT NOT NULL, `isMirror` INTEGER NOT NULL, `fid` TEXT, `chatid` TEXT, `bbsid` TEXT, `courseName` TEXT, `clazzName` TEXT, `teacherfactor` TEXT, `imgUrl` TEXT, `role` INTEGER NOT NULL, `personid` TEXT, `puid` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`puid`, `classId`, `courseId`))");
        }
        if(!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if(!((Object) _db instanceof SQLiteDatabase)) {
          // INSERT OR REPLACE keeps a single fixed row holding the identity hash. That hash must
          // equal the first hash string passed to RoomOpenHelper below for later opens to accept
          // this file.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1426c79493d0ca105760a741f4eafda9')");
        }else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1426c79493d0ca105760a741f4eafda9')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if(!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `ClazzCache`");
        }else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `ClazzCache`");
        }
        // mCallbacks may be null, so each callback loop in this delegate is guarded.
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
        // The handle is stored before the invalidation tracker is set up and before the callbacks
        // run, so both work against an already recorded database.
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
        // Drops any full-text-search sync triggers before a migration; onPostMigrate then has
        // nothing to do.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of ClazzCache, one Column for each of the 14 columns. In each
        // Column the boolean means NOT NULL and the number is the primary-key position, with 0 for
        // ordinary columns. For example puid is 1, classId is 2 and courseId is 3, matching
        // PRIMARY KEY(puid, classId, courseId).
        final HashMap<String, TableInfo.Column> _columnsClazzCache = new HashMap<String, TableInfo.Column>(14);
        _columnsClazzCache.put("courseId", new TableInfo.Column("courseId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("classId", new TableInfo.Column("classId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("isMirror", new TableInfo.Column("isMirror", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("fid", new TableInfo.Column("fid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("chatid", new TableInfo.Column("chatid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("bbsid", new TableInfo.Column("bbsid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("courseName", new TableInfo.Column("courseName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("clazzName", new TableInfo.Column("clazzName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("teacherfactor", new TableInfo.Column("teacherfactor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("role", new TableInfo.Column("role", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("personid", new TableInfo.Column("personid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("puid", new TableInfo.Column("puid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClazzCache.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared, so the table read from disk must have none
        // either for equals to succeed.
        final HashSet<TableInfo.ForeignKey> _foreignKeysClazzCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClazzCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClazzCache = new TableInfo("ClazzCache", _columnsClazzCache, _foreignKeysClazzCache, _indicesClazzCache);
        final TableInfo _existingClazzCache = TableInfo.read(_db, "ClazzCache");
        // Any difference in a column's name, type, nullability or key position fails validation.
        // The message prints the expected and found tables one after the other for the error
        // report.
        if (! _infoClazzCache.equals(_existingClazzCache)) {
          return new RoomOpenHelper.ValidationResult(false, "ClazzCache(com.elnoren.mobile.course.persistence.db.ClazzCache).\n"
                  + " Expected:\n" + _infoClazzCache + "\n"
                  + " Found:\n" + _existingClazzCache);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1426c79493d0ca105760a741f4eafda9", "8eb0f5f260508d55b710f7820e44bae5");
    // The helper comes from the factory in Room's configuration, using the configured file name
    // and the callback above, so those callbacks run whenever the helper opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches only the ClazzCache table for
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClazzCache");
  }

  @Override
  public void clearAllTables() {
    // Defers to the base-class thread check before any write begins.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The delete is committed only if it completes; endTransaction in finally closes the
    // transaction either way.
    try {
      super.beginTransaction();
      if(!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `ClazzCache`");
      }else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `ClazzCache`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint is forced and its cursor is closed at once.
      // VACUUM then runs only when no outer transaction is open, because SQLite rejects VACUUM
      // inside a transaction. Together these shrink the file once the rows are gone.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        if(!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        }else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        }
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Reports, keyed by DAO class, the converters ClazzCacheDaoImpl declares it needs, so Room can
    // check that each one was supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ClazzCacheDao.class, ClazzCacheDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto migrations are declared, so both the spec set here and the migration list below are
    // empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public ClazzCacheDao getClazzCacheDao() {
    // The unlocked read returns an existing DAO quickly. The check inside synchronized(this)
    // ensures only one ClazzCacheDaoImpl is built per database object.
    if (clazzCacheDao != null) {
      return clazzCacheDao;
    } else {
      synchronized(this) {
        if(clazzCacheDao == null) {
          clazzCacheDao = new ClazzCacheDaoImpl(this);
        }
        return clazzCacheDao;
      }
    }
  }
}
