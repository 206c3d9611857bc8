/*
 * Room's concrete implementation of LimiteSendTypeDatabase. createOpenHelper passes a
 * RoomOpenHelper callback to the configured factory, and Room runs that callback's create, drop,
 * open and validate hooks on the LimiteSendTypeData table when the file is opened. Each SQL
 * statement goes through NBSSQLiteInstrumentation.execSQL when the handle is a framework
 * SQLiteDatabase, and through the handle's own execSQL otherwise. clearAllTables and the lazily
 * built DAO both work on the database this helper opens.
 */
package com.elnoren.mobile.chat.dao;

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

import app.chat.limit.LimiteSendTypeDao;
import app.chat.limit.LimiteSendTypeDaoImpl;

@NBSInstrumented
public final class LimiteSendTypeDatabase_Impl extends LimiteSendTypeDatabase {
  /**
   * Created lazily by getDao. It is volatile so the unlocked first read sees a fully built
   * instance published by another thread.
   */
  public volatile LimiteSendTypeDao dao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1, matching the parent's @Database version. The two
    // strings that close this constructor are the identity hash and legacy hash that
    // RoomOpenHelper checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // fid is the non-null text primary key and json is an optional text column. This must
        // agree with onValidateSchema below.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `LimiteSendTypeData` (`fid` TEXT NOT NULL, `json` TEXT, PRIMARY KEY(`fid`))");
        } else {
          NBSSQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS `LimiteSendTypeData` (`fid` TEXT NOT NULL, `json` TEXT, PRIMARY KEY(`fid`))");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Room keeps its identity hash in one fixed row. The value must equal the first hash
          // passed to RoomOpenHelper, or Room rejects the file on open.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f816c2e6be48051b8cc0aa834a8e1cbd')");
        } else {
          NBSSQLiteInstrumentation.execSQL(_db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f816c2e6be48051b8cc0aa834a8e1cbd')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `LimiteSendTypeData`");
        } else {
          NBSSQLiteInstrumentation.execSQL(_db, "DROP TABLE IF EXISTS `LimiteSendTypeData`");
        }
        // Callbacks are told the data was wiped, because Room runs this when it recreates the
        // schema destructively.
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
        // mDatabase and the invalidation tracker are set before user callbacks run, so a callback
        // can already query and observe tables.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: fid is TEXT, not null, at primary-key position 1. json is TEXT, nullable
        // and not part of the key. There are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsLimiteSendTypeData = new HashMap<String, TableInfo.Column>(2);
        _columnsLimiteSendTypeData.put("fid", new TableInfo.Column("fid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLimiteSendTypeData.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLimiteSendTypeData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLimiteSendTypeData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLimiteSendTypeData = new TableInfo("LimiteSendTypeData", _columnsLimiteSendTypeData, _foreignKeysLimiteSendTypeData, _indicesLimiteSendTypeData);
        final TableInfo _existingLimiteSendTypeData = TableInfo.read(_db, "LimiteSendTypeData");
        // Any difference from the table on disk returns a failure carrying both shapes, which Room
        // raises as an error instead of opening the database.
        if (! _infoLimiteSendTypeData.equals(_existingLimiteSendTypeData)) {
          return new RoomOpenHelper.ValidationResult(false, "LimiteSendTypeData(com.elnoren.mobile.chat.bean.LimiteSendTypeData).\n"
                  + " Expected:\n" + _infoLimiteSendTypeData + "\n"
                  + " Found:\n" + _existingLimiteSendTypeData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f816c2e6be48051b8cc0aa834a8e1cbd", "2f926881a097a13ff3b043d87813e996");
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
    // Only LimiteSendTypeData is observed. There are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LimiteSendTypeData");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, so it commits as one step or rolls back if it
      // throws.
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `LimiteSendTypeData`");
      } else {
        NBSSQLiteInstrumentation.execSQL(_db, "DELETE FROM `LimiteSendTypeData`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure: a full WAL checkpoint moves pending log pages into the main
      // file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        } else {
          NBSSQLiteInstrumentation.execSQL(_db, "VACUUM");
        }
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO's required converters come from LimiteSendTypeDaoImpl, so Room can check that they
    // were supplied.
    _typeConvertersMap.put(LimiteSendTypeDao.class, LimiteSendTypeDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public LimiteSendTypeDao getDao() {
    // Fast path without locking. The synchronized block re-checks, so two racing callers don't
    // each build a LimiteSendTypeDaoImpl.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new LimiteSendTypeDaoImpl(this);
        }
        return dao;
      }
    }
  }
}
