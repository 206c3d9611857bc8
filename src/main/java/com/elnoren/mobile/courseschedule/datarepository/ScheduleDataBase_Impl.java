/*
 * Implements the database declared in ScheduleDataBase: it creates and validates the schedule_info
 * and week_info tables, wires invalidation tracking, clears data and lazily creates the two DAOs.
 * Room's RoomOpenHelper drives the delegate: createAllTables runs on a new file, onValidateSchema
 * checks an existing one, and onOpen records the open handle. Each SQL statement goes through
 * NBSSQLiteInstrumentation.execSQL when the handle is a framework SQLiteDatabase; otherwise it
 * runs through execSQL directly. Both branches execute identical SQL, so any schema change must be
 * made in both.
 */
package com.elnoren.mobile.courseschedule.datarepository;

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

import app.schedule.db.ScheduleDao;
import app.schedule.db.ScheduleDaoImpl;
import app.schedule.db.WeekDao;
import app.schedule.db.WeekDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public final class ScheduleDataBase_Impl extends ScheduleDataBase {
  /**
   * Both DAO fields are volatile so the double-checked lazy creation in the accessors below
   * publishes fully built objects.
   */
  public volatile ScheduleDao scheduleInfoDao;

  public volatile WeekDao weekInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version (1) matches the @Database version. The first identity string passed
    // after the delegate is the same value createAllTables stores in room_master_table, which
    // RoomOpenHelper compares on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        if ((Object) _db instanceof SQLiteDatabase) {
          // These columns mirror the ScheduleInfo fields; only puid is NOT NULL, matching its
          // @NonNull annotation.
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `schedule_info` (`puid` TEXT NOT NULL, `curriculum` TEXT, `curriculumCode` TEXT, `lessonCode` TEXT, `currentWeek` TEXT, PRIMARY KEY(`puid`))");
        }else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `schedule_info` (`puid` TEXT NOT NULL, `curriculum` TEXT, `curriculumCode` TEXT, `lessonCode` TEXT, `currentWeek` TEXT, PRIMARY KEY(`puid`))");
        }

        if ((Object) _db instanceof SQLiteDatabase) {
          // The primary key order (puid, week) matches the positions 1 and 2 that onValidateSchema
          // expects.
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `week_info` (`puid` TEXT NOT NULL, `week` TEXT NOT NULL, `lesson` TEXT, PRIMARY KEY(`puid`, `week`))");
        }else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `week_info` (`puid` TEXT NOT NULL, `week` TEXT NOT NULL, `lesson` TEXT, PRIMARY KEY(`puid`, `week`))");
        }

        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        // INSERT OR REPLACE overwrites any existing row with that id, so repeated creation leaves
        // a single identity row.
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a0d91505641839326ec64b3f0aac32fa')");
        }else {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a0d91505641839326ec64b3f0aac32fa')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `schedule_info`");
        }else {
          _db.execSQL("DROP TABLE IF EXISTS `schedule_info`");
        }

        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `week_info`");
        }else {
          _db.execSQL("DROP TABLE IF EXISTS `week_info`");
        }
        // mCallbacks is null when no callbacks were registered, so the loop is guarded.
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
        // The handle is stored and the invalidation tracker started before the user callbacks run,
        // so the callbacks see a usable database.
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
        // Removes full-text-search sync triggers before a migration; neither table here is a
        // full-text table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsScheduleInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsScheduleInfo.put("puid", new TableInfo.Column("puid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleInfo.put("curriculum", new TableInfo.Column("curriculum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleInfo.put("curriculumCode", new TableInfo.Column("curriculumCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleInfo.put("lessonCode", new TableInfo.Column("lessonCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleInfo.put("currentWeek", new TableInfo.Column("currentWeek", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScheduleInfo = new TableInfo("schedule_info", _columnsScheduleInfo, _foreignKeysScheduleInfo, _indicesScheduleInfo);
        final TableInfo _existingScheduleInfo = TableInfo.read(_db, "schedule_info");
        if (! _infoScheduleInfo.equals(_existingScheduleInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "schedule_info(com.elnoren.mobile.courseschedule.bean.ScheduleInfo).\n"
                  + " Expected:\n" + _infoScheduleInfo + "\n"
                  + " Found:\n" + _existingScheduleInfo);
        }
        // week_info expects puid at key position 1 and week at position 2; lesson is nullable and
        // outside the key.
        final HashMap<String, TableInfo.Column> _columnsWeekInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsWeekInfo.put("puid", new TableInfo.Column("puid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("week", new TableInfo.Column("week", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWeekInfo.put("lesson", new TableInfo.Column("lesson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeekInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWeekInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWeekInfo = new TableInfo("week_info", _columnsWeekInfo, _foreignKeysWeekInfo, _indicesWeekInfo);
        final TableInfo _existingWeekInfo = TableInfo.read(_db, "week_info");
        if (! _infoWeekInfo.equals(_existingWeekInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "week_info(com.elnoren.mobile.courseschedule.bean.WeekInfo).\n"
                  + " Expected:\n" + _infoWeekInfo + "\n"
                  + " Found:\n" + _existingWeekInfo);
        }
        // Validation succeeds only after both tables have matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a0d91505641839326ec64b3f0aac32fa", "0e9a0f9545b8655d5b366a7eeaf67c34");
    // The helper opens the file named in the configuration and routes lifecycle events to the
    // RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches only the two entity tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "schedule_info","week_info");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if ((Object) _db instanceof SQLiteDatabase) {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `schedule_info`");
      }else {
        _db.execSQL("DELETE FROM `schedule_info`");
      }

      if ((Object) _db instanceof SQLiteDatabase) {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `week_info`");
      }else {
        _db.execSQL("DELETE FROM `week_info`");
      }
      super.setTransactionSuccessful();
    } finally {
      // The finally block always runs the checkpoint, even after a failed delete. VACUUM runs only
      // when no outer transaction is still open, because SQLite rejects VACUUM inside a
      // transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        }else {
          _db.execSQL("VACUUM");
        }
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ScheduleDao.class, ScheduleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WeekDao.class, WeekDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public ScheduleDao scheduleInfoDao() {
    if (scheduleInfoDao != null) {
      return scheduleInfoDao;
    } else {
      synchronized(this) {
        if(scheduleInfoDao == null) {
          scheduleInfoDao = new ScheduleDaoImpl(this);
        }
        return scheduleInfoDao;
      }
    }
  }

  @Override
  public WeekDao weekInfoDao() {
    if (weekInfoDao != null) {
      return weekInfoDao;
    } else {
      synchronized(this) {
        if(weekInfoDao == null) {
          weekInfoDao = new WeekDaoImpl(this);
        }
        return weekInfoDao;
      }
    }
  }
}
