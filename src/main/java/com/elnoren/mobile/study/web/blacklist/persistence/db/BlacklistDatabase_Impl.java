/*
 * Concrete Room database that builds the open helper, tracks changes to both tables and hands out
 * one DAO of each kind. The helper's delegate creates both tables and room_master_table on a fresh
 * file, drops them on a destructive migration, and checks on open that each table's columns match
 * the entity classes. Every SQL statement goes through the same switch: NBSSQLiteInstrumentation
 * when the handle is a framework SQLiteDatabase, execSQL otherwise. clearAllTables empties both
 * tables in one transaction, then checkpoints and vacuums the file.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db;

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

import com.elnoren.mobile.study.web.blacklist.persistence.db.dao.BlacklistDao;
import com.elnoren.mobile.study.web.blacklist.persistence.db.dao.BlacklistDaoImpl;
import com.elnoren.mobile.study.web.blacklist.persistence.db.dao.WhitelistDao;
import com.elnoren.mobile.study.web.blacklist.persistence.db.dao.WhitelistDaoImpl;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public final class BlacklistDatabase_Impl extends BlacklistDatabase {
  /**
   * Set once by blacklistDao under a lock; volatile lets later callers read it without locking.
   */
  public volatile BlacklistDao cachedBlacklistDao;

  public volatile WhitelistDao cachedWhitelistDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 2 given to the delegate is compared with the file's stored version to choose
    // between create, migrate or plain open. The first hash passed at the end is the one written
    // into room_master_table, which Room checks on open.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Runs when the file has no schema yet, including after dropAllTables; IF NOT EXISTS keeps a
      // repeat run from failing on tables already present.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `BlacklistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `BlacklistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        }

        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `blackData` TEXT)");
        }

        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }

        // INSERT OR REPLACE keeps a single row under the fixed key, so re-creating overwrites the
        // stored hash instead of adding a second row.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5cf8775b9444a7064da449469ca4fa18')");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5cf8775b9444a7064da449469ca4fa18')");
        }
      }

      // Drops both entity tables but not room_master_table, then tells each registered callback
      // that a destructive migration happened.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `BlacklistEntity`");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `BlacklistEntity`");
        }

        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `WhitelistEntity`");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `WhitelistEntity`");
        }
        // Callbacks are optional, so the list is checked for null before each loop.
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

      // Stores the handle before starting the invalidation tracker, so the tracker and later
      // queries use this open database; callbacks run last.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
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

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds in the file. The first mismatch returns a failed result naming the expected and
      // found schemas, and Room then refuses to open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBlacklistEntity = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are: name, type, NOT NULL, position in the primary key (1 for id, 0 for
        // blackData, which is not in the key), and no default value.
        _columnsBlacklistEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlacklistEntity.put("blackData", new TableInfo.Column("blackData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlacklistEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlacklistEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlacklistEntity = new TableInfo("BlacklistEntity", _columnsBlacklistEntity, _foreignKeysBlacklistEntity, _indicesBlacklistEntity);
        final TableInfo _existingBlacklistEntity = TableInfo.read(_db, "BlacklistEntity");
        if (! _infoBlacklistEntity.equals(_existingBlacklistEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "BlacklistEntity(com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity).\n"
                  + " Expected:\n" + _infoBlacklistEntity + "\n"
                  + " Found:\n" + _existingBlacklistEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsWhitelistEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsWhitelistEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhitelistEntity.put("blackData", new TableInfo.Column("blackData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhitelistEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWhitelistEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWhitelistEntity = new TableInfo("WhitelistEntity", _columnsWhitelistEntity, _foreignKeysWhitelistEntity, _indicesWhitelistEntity);
        final TableInfo _existingWhitelistEntity = TableInfo.read(_db, "WhitelistEntity");
        if (! _infoWhitelistEntity.equals(_existingWhitelistEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "WhitelistEntity(com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity).\n"
                  + " Expected:\n" + _infoWhitelistEntity + "\n"
                  + " Found:\n" + _existingWhitelistEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5cf8775b9444a7064da449469ca4fa18", "7eb11d25fab2a6712d872e7a6fabbfff");
    // Wraps the RoomOpenHelper as the callback of a helper from the configured factory, under the
    // file name passed to databaseBuilder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Watches both entity tables; there are no views or full-text shadow tables, so both maps stay
   * empty. This change tracking is what lets the DAO LiveData queries re-run after writes.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BlacklistEntity","WhitelistEntity");
  }

  /**
   * Refuses to run on the main thread. It deletes rows from both tables inside one transaction, so
   * either both are emptied or neither is.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `BlacklistEntity`");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `BlacklistEntity`");
      }

      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `WhitelistEntity`");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `WhitelistEntity`");
      }
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws, and rolls back unless
      // setTransactionSuccessful was reached.
      super.endTransaction();
      // The full WAL checkpoint writes logged pages back into the main file before VACUUM rebuilds
      // it to release the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        }
      }
    }
  }

  /**
   * Maps each DAO interface to the type converters its implementation needs; Room uses this map to
   * check the converters supplied to the builder.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BlacklistDao.class, BlacklistDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WhitelistDao.class, WhitelistDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * No auto-migrations are declared, so both the spec set and the migration list are empty, and
   * only MIGRATION_1_2 applies.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  /**
   * Double-checked lazy creation: the unlocked read serves the common case, and the locked
   * re-check stops two threads from building two DAOs.
   */
  @Override
  public BlacklistDao blacklistDao() {
    if (cachedBlacklistDao != null) {
      return cachedBlacklistDao;
    } else {
      synchronized(this) {
        if(cachedBlacklistDao == null) {
          cachedBlacklistDao = new BlacklistDaoImpl(this);
        }
        return cachedBlacklistDao;
      }
    }
  }

  /**
   * Same lazy pattern for the whitelist DAO, guarded by the same lock on this database.
   */
  @Override
  public WhitelistDao whitelistDao() {
    if (cachedWhitelistDao != null) {
      return cachedWhitelistDao;
    } else {
      synchronized(this) {
        if(cachedWhitelistDao == null) {
          cachedWhitelistDao = new WhitelistDaoImpl(this);
        }
        return cachedWhitelistDao;
      }
    }
  }
}
