/*
 * Implements the abstract reminder database: it supplies the open helper, the invalidation
 * tracker, table clearing and the two DAO instances. On first creation the open callback builds
 * both tables, the unique index and the room_master_table row. On every open it records the
 * connection, switches on foreign keys and starts the invalidation tracker. Before use,
 * onValidateSchema compares the on-disk tables with the expected columns, keys and indices. Each
 * SQL statement branches on whether the connection is a platform SQLiteDatabase; if so, it is
 * routed through the instrumentation helper, otherwise it is executed directly.
 */
package com.elnoren.mobile.office.datarepository;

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

import app.remind2.RemindConfigDao;
import app.remind2.RemindConfigDaoImpl;
import app.remind2.RemindDaoImpl;
import app.remind2.RemindInfoDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
@SuppressWarnings({"unchecked", "deprecation"})
public final class WiFiDataBase_Impl extends WiFiDataBase {

  // Created lazily by remindInfoDao(); volatile so a fully built DAO set under the lock is seen by
  // threads that read it without the lock.
  public volatile RemindInfoDao remindInfoDao;

  // Lazily created by remindConfigDao() under the same locking scheme as remindInfoDao.
  public volatile RemindConfigDao remindConfigDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 1 here matches the @Database version. The first hash string must equal the value
    // written into room_master_table below, or identity checks on open fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Platform connections are sent through the instrumentation helper so the statement is
        // recorded; any other implementation runs it directly. Both branches execute identical
        // SQL.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `punch_remind` (`remindId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `puid` TEXT, `looperType` INTEGER NOT NULL, `remindTime` INTEGER NOT NULL, `happenTime` INTEGER NOT NULL, `operation` INTEGER NOT NULL, `remindType` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `read` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `repeat` TEXT, `open` INTEGER NOT NULL)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `punch_remind` (`remindId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `puid` TEXT, `looperType` INTEGER NOT NULL, `remindTime` INTEGER NOT NULL, `happenTime` INTEGER NOT NULL, `operation` INTEGER NOT NULL, `remindType` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `read` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `repeat` TEXT, `open` INTEGER NOT NULL)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `punch_remind_config` (`id` INTEGER NOT NULL, `bindRemindId` INTEGER NOT NULL, `clockId1` INTEGER NOT NULL, `clockId2` INTEGER NOT NULL, `clockId3` INTEGER NOT NULL, `clockId4` INTEGER NOT NULL, `clockId5` INTEGER NOT NULL, `clockId6` INTEGER NOT NULL, `clockId7` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`bindRemindId`) REFERENCES `punch_remind`(`remindId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `punch_remind_config` (`id` INTEGER NOT NULL, `bindRemindId` INTEGER NOT NULL, `clockId1` INTEGER NOT NULL, `clockId2` INTEGER NOT NULL, `clockId3` INTEGER NOT NULL, `clockId4` INTEGER NOT NULL, `clockId5` INTEGER NOT NULL, `clockId6` INTEGER NOT NULL, `clockId7` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`bindRemindId`) REFERENCES `punch_remind`(`remindId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Because this index is unique, punch_remind_config can hold at most one row per
          // bindRemindId, so each reminder has at most one config.
          _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_punch_remind_config_bindRemindId` ON `punch_remind_config` (`bindRemindId`)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE UNIQUE INDEX IF NOT EXISTS `index_punch_remind_config_bindRemindId` ON `punch_remind_config` (`bindRemindId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Stores the schema hash that Room later compares against the hash passed to
          // RoomOpenHelper; changing the schema without changing both breaks that check.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd714f620745dd562b85613a572d62037')");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd714f620745dd562b85613a572d62037')");
        }
      }

      // Drops both reminder tables, then notifies every registered callback through
      // onDestructiveMigration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `punch_remind`");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `punch_remind`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `punch_remind_config`");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `punch_remind_config`");
        }
        // mCallbacks is null when no callbacks were added to the builder, so every loop over it is
        // guarded.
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
        // The connection is stored before the tracker is initialised, because the tracker and
        // later DAO work use the database's current connection.
        mDatabase = _db;
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // SQLite leaves foreign-key enforcement off on each new connection, so this runs on
          // every open; without it the cascade from punch_remind to punch_remind_config would not
          // happen.
          _db.execSQL("PRAGMA foreign_keys = ON");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "PRAGMA foreign_keys = ON");
        }
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration runs; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, builds the expected TableInfo, reads the real one with TableInfo.read and
      // compares them. The first mismatch returns a failed result that shows both Expected and
      // Found; success is returned only when both tables match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPunchRemind = new HashMap<String, TableInfo.Column>(13);
        // Column arguments are name, affinity, notNull, primary-key position and default value.
        // remindId is NOT NULL and at position 1, the only key column; puid is nullable with
        // position 0, so it is outside the key.
        _columnsPunchRemind.put("remindId", new TableInfo.Column("remindId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("puid", new TableInfo.Column("puid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("looperType", new TableInfo.Column("looperType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("remindTime", new TableInfo.Column("remindTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("happenTime", new TableInfo.Column("happenTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("remindType", new TableInfo.Column("remindType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("repeat", new TableInfo.Column("repeat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemind.put("open", new TableInfo.Column("open", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the on-disk punch_remind must also have no foreign keys and no indices
        // for the comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPunchRemind = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPunchRemind = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPunchRemind = new TableInfo("punch_remind", _columnsPunchRemind, _foreignKeysPunchRemind, _indicesPunchRemind);
        final TableInfo _existingPunchRemind = TableInfo.read(_db, "punch_remind");
        if (!_infoPunchRemind.equals(_existingPunchRemind)) {
          return new RoomOpenHelper.ValidationResult(false, "punch_remind(com.elnoren.mobile.office.bean.RemindInfo).\n"
                  + " Expected:\n" + _infoPunchRemind + "\n"
                  + " Found:\n" + _existingPunchRemind);
        }
        final HashMap<String, TableInfo.Column> _columnsPunchRemindConfig = new HashMap<String, TableInfo.Column>(9);
        _columnsPunchRemindConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemindConfig.put("bindRemindId", new TableInfo.Column("bindRemindId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemindConfig.put("clockId1", new TableInfo.Column("clockId1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemindConfig.put("clockId2", new TableInfo.Column("clockId2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemindConfig.put("clockId3", new TableInfo.Column("clockId3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemindConfig.put("clockId4", new TableInfo.Column("clockId4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemindConfig.put("clockId5", new TableInfo.Column("clockId5", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemindConfig.put("clockId6", new TableInfo.Column("clockId6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPunchRemindConfig.put("clockId7", new TableInfo.Column("clockId7", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPunchRemindConfig = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are referenced table, ON DELETE CASCADE, ON UPDATE NO ACTION, local column
        // bindRemindId and referenced column remindId. These must mirror the CREATE TABLE
        // statement above, or validation fails.
        _foreignKeysPunchRemindConfig.add(new TableInfo.ForeignKey("punch_remind", "CASCADE", "NO ACTION",Arrays.asList("bindRemindId"), Arrays.asList("remindId")));
        final HashSet<TableInfo.Index> _indicesPunchRemindConfig = new HashSet<TableInfo.Index>(1);
        // Declares a unique, ascending index on bindRemindId, matching the CREATE UNIQUE INDEX
        // statement in createAllTables.
        _indicesPunchRemindConfig.add(new TableInfo.Index("index_punch_remind_config_bindRemindId", true, Arrays.asList("bindRemindId"), Arrays.asList("ASC")));
        final TableInfo _infoPunchRemindConfig = new TableInfo("punch_remind_config", _columnsPunchRemindConfig, _foreignKeysPunchRemindConfig, _indicesPunchRemindConfig);
        final TableInfo _existingPunchRemindConfig = TableInfo.read(_db, "punch_remind_config");
        if (!_infoPunchRemindConfig.equals(_existingPunchRemindConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "punch_remind_config(com.elnoren.mobile.office.bean.RemindConfig).\n"
                  + " Expected:\n" + _infoPunchRemindConfig + "\n"
                  + " Found:\n" + _existingPunchRemindConfig);
        }
        // A null message is passed because nothing differs.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d714f620745dd562b85613a572d62037", "e4bec7359dfcdd519880027143689901");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the concrete SQLite helper is chosen by
    // the builder and not by this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps stay empty. The tracker watches only
    // the two named tables, and observers of either one are told when it changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "punch_remind","punch_remind_config");
  }

  @Override
  public void clearAllTables() {
    // Clearing refuses to run on the main thread even though the builder allows main-thread
    // queries elsewhere.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if (!((Object) _db instanceof SQLiteDatabase)) {
        // Defers foreign-key checks until commit, so a delete that briefly leaves a dangling
        // bindRemindId does not abort the transaction.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "PRAGMA defer_foreign_keys = TRUE");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        // punch_remind is emptied first; with foreign keys on, the cascade already removes its
        // config rows, and the next statement empties punch_remind_config in either case.
        _db.execSQL("DELETE FROM `punch_remind`");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `punch_remind`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `punch_remind_config`");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `punch_remind_config`");
      }
      // Without this mark, endTransaction in the finally block rolls both deletes back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs even if the deletes failed. VACUUM runs only outside a
      // transaction, because SQLite rejects VACUUM inside one; an enclosing caller transaction
      // therefore skips it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        }
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface is mapped to the class list returned by its implementation's helper
    // method.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RemindInfoDao.class, RemindDaoImpl.emptyClassList());
    _typeConvertersMap.put(RemindConfigDao.class, RemindConfigDaoImpl.emptyClasses());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty, so no auto-migration spec classes are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns an empty list because this schema has no automatic migrations.
    return Arrays.asList();
  }

  @Override
  public RemindInfoDao remindInfoDao() {
    // Once the DAO exists, the fast path returns it without locking. The check inside the lock
    // makes sure only one RemindDaoImpl is created per database instance.
    if (remindInfoDao != null) {
      return remindInfoDao;
    } else {
      synchronized(this) {
        if(remindInfoDao == null) {
          remindInfoDao = new RemindDaoImpl(this);
        }
        return remindInfoDao;
      }
    }
  }

  @Override
  public RemindConfigDao remindConfigDao() {
    if (remindConfigDao != null) {
      return remindConfigDao;
    } else {
      synchronized(this) {
        // As with remindInfoDao, the re-check under the lock keeps threads that raced past the
        // first check from each creating a RemindConfigDaoImpl.
        if(remindConfigDao == null) {
          remindConfigDao = new RemindConfigDaoImpl(this);
        }
        return remindConfigDao;
      }
    }
  }
}
