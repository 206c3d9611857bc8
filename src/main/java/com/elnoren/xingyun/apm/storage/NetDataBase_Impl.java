/*
 * Concrete Room database behind NetDataBase. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops, opens and checks the monitor_net table. Room then uses that helper for every
 * connection, and getNetDao lazily builds a single DAO bound to this instance. Each SQL statement
 * goes through an instrumentation wrapper when the handle is a platform SQLiteDatabase, and
 * through execSQL on the handle otherwise. The static accessors at the end give the anonymous
 * delegate access to the inherited callback list and database field.
 */
package com.elnoren.xingyun.apm.storage;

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

import apm.monitor.dao.MonitorNetDao;
import apm.monitor.dao.NetDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public final class NetDataBase_Impl extends NetDataBase {
  /**
   * Volatile so the unlocked read in getNetDao sees a DAO that is fully built.
   */
  public volatile MonitorNetDao dao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version. The first hash passed below must equal
    // the identity hash written into room_master_table, or Room treats the schema as changed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The same statement runs through the wrapper for platform SQLiteDatabase handles and
        // directly otherwise, and this pattern repeats for every statement below.
        if (!((Object) _db instanceof SQLiteDatabase)) {
						// recordId is the non-null primary key, state and createTime are non-null
						// integers, and data and extras may be null.
						_db.execSQL("CREATE TABLE IF NOT EXISTS `monitor_net` (`recordId` TEXT NOT NULL, `data` TEXT, `extras` TEXT, `state` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`recordId`))");
					 } else {
						 NBSSQLiteInstrumentation.execSQL(_db,"CREATE TABLE IF NOT EXISTS `monitor_net` (`recordId` TEXT NOT NULL, `data` TEXT, `extras` TEXT, `state` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`recordId`))");
					 }
        if (!((Object) _db instanceof SQLiteDatabase)) {
						_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
					 } else {
						 NBSSQLiteInstrumentation.execSQL(_db,"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
					 }
        if (!((Object) _db instanceof SQLiteDatabase)) {
						// Row 42 of room_master_table holds the identity hash that Room checks on
						// later opens; INSERT OR REPLACE keeps a single row.
						_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f233f7f5aa818eaca0239bb76e83d7b3')");
					 } else {
						 NBSSQLiteInstrumentation.execSQL(_db,"INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f233f7f5aa818eaca0239bb76e83d7b3')");
					 }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
						_db.execSQL("DROP TABLE IF EXISTS `monitor_net`");
					 } else {
						 NBSSQLiteInstrumentation.execSQL(_db,"DROP TABLE IF EXISTS `monitor_net`");
					 }
        // After the table is dropped, each registered callback gets onDestructiveMigration; the
        // null check skips the loop when no list is set.
        if (NetDataBase_Impl.getDropCallbacks(NetDataBase_Impl.this) != null) {
					 for (int _i = 0, _size = NetDataBase_Impl.getDropCallbackList(NetDataBase_Impl.this).size();
					 _i < _size; _i++) {
						 ((RoomDatabase.Callback) NetDataBase_Impl.getDropCallbackItems(NetDataBase_Impl.this).get(_i)).onDestructiveMigration(_db);
					 }
				}
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered callback's onCreate after the tables exist.
        if (NetDataBase_Impl.getCreateCallbacks(NetDataBase_Impl.this) != null) {
					 for (int _i = 0, _size = NetDataBase_Impl.getCreateCallbackList(NetDataBase_Impl.this).size();
					 _i < _size; _i++) {
						 ((RoomDatabase.Callback) NetDataBase_Impl.getCreateCallbackItems(NetDataBase_Impl.this).get(_i)).onCreate(_db);
					 }
				}
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker starts, since the tracker works on
        // this open handle; open callbacks run last.
        NetDataBase_Impl.assignDatabase(NetDataBase_Impl.this, _db);
        NetDataBase_Impl.initInvalidationTracker(NetDataBase_Impl.this, _db);
        if (NetDataBase_Impl.getOpenCallbacks(NetDataBase_Impl.this) != null) {
					 for (int _i = 0, _size = NetDataBase_Impl.getOpenCallbackList(NetDataBase_Impl.this).size();
					 _i < _size; _i++) {
						 ((RoomDatabase.Callback) NetDataBase_Impl.getOpenCallbackItems(NetDataBase_Impl.this).get(_i)).onOpen(_db);
					 }
				}
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text sync triggers before a migration so they cannot fire while tables
        // change.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns in the form name, type, notNull, primary-key position and default. For
        // example, recordId is TEXT, non-null and key position 1, while the other columns have
        // position 0.
        final HashMap<String, TableInfo.Column> _columnsMonitorNet = new HashMap<String, TableInfo.Column>(5);
        _columnsMonitorNet.put("recordId", new TableInfo.Column("recordId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorNet.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorNet.put("extras", new TableInfo.Column("extras", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorNet.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorNet.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMonitorNet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMonitorNet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMonitorNet = new TableInfo("monitor_net", _columnsMonitorNet, _foreignKeysMonitorNet, _indicesMonitorNet);
        final TableInfo _existingMonitorNet = TableInfo.read(_db, "monitor_net");
        // Any difference from the table on disk yields an invalid result that carries both
        // descriptions, and Room refuses to open the database.
        if (!_infoMonitorNet.equals(_existingMonitorNet)) {
          return new RoomOpenHelper.ValidationResult(false, "monitor_net(com.elnoren.xingyun.apm.storage.model.NetModel).\n"
                  + " Expected:\n" + _infoMonitorNet + "\n"
                  + " Found:\n" + _existingMonitorNet);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f233f7f5aa818eaca0239bb76e83d7b3", "932d3200a5707ec85bb981272312b3c0");
    // The name comes from the Room configuration, so the file is the one named in NetDataBase.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite helper is actually used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only monitor_net is tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "monitor_net");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction that is marked successful only if it finishes without
      // throwing.
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
						 _db.execSQL("DELETE FROM `monitor_net`");
					} else {
						NBSSQLiteInstrumentation.execSQL(_db,"DELETE FROM `monitor_net`");
					}
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is forced. VACUUM runs only when no
      // outer transaction is still open, since SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
					if (!((Object) _db instanceof SQLiteDatabase)) {
						 _db.execSQL("VACUUM");
					} else {
						NBSSQLiteInstrumentation.execSQL(_db,"VACUUM");
					}
			}
    }
  }

  @Override
  public MonitorNetDao getNetDao() {
    // Double-checked lazy creation: the fast path skips the lock once dao is set, and the second
    // check under the lock stops two threads from each building a NetDaoImpl.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new NetDaoImpl(this);
        }
        return dao;
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Declares that the DAO needs no type converters, through an empty list.
    _typeConvertersMap.put(MonitorNetDao.class, NetDaoImpl.emptyTypeList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations, matching a single schema version.
    return Arrays.asList();
  }

  /**
   * Every callback accessor from here on returns the same inherited mCallbacks list, so the drop,
   * create and open loops all go over the same registered callbacks.
   */
  public static List getDropCallbacks(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }

  public static List getDropCallbackList(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }

  public static List getOpenCallbackItems(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }

  public static List getDropCallbackItems(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }

  public static List getCreateCallbacks(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }

  public static List getCreateCallbackList(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }

  public static List getCreateCallbackItems(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }

  public static SupportSQLiteDatabase assignDatabase(NetDataBase_Impl instance,
      SupportSQLiteDatabase database) {
    // Stores the open handle in the inherited field and hands it back, so callers can chain on it.
    instance.mDatabase = database;
    return database;
  }

  public static void initInvalidationTracker(NetDataBase_Impl instance,
      SupportSQLiteDatabase database) {
    // Starts change tracking on the given handle. onOpen calls this only after assignDatabase.
    instance.internalInitInvalidationTracker(database);
  }

  public static List getOpenCallbacks(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }

  public static List getOpenCallbackList(NetDataBase_Impl instance) {
    return instance.mCallbacks;
  }
}
