/*
 * Implements the Room open-helper, invalidation and DAO plumbing for SpecialCareDatabase.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and opens the
 * single special_care_info table. createInvalidationTracker registers that table for change
 * tracking, and getCareDao lazily builds one SpecialCareDaoImpl per database object. Each raw
 * statement goes through NBSSQLiteInstrumentation.execSQL when the handle is a framework
 * SQLiteDatabase and through SupportSQLiteDatabase.execSQL otherwise, with the same SQL on both
 * paths. The identity hash written in createAllTables must equal the first hash given to
 * RoomOpenHelper, and the shape in onValidateSchema must match the CREATE statement.
 */
package com.elnoren.dao.care;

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

import app.care.SpecialCareDao;
import app.care.SpecialCareDaoImpl;

@NBSInstrumented
@SuppressWarnings({"unchecked", "deprecation"})
public final class SpecialCareDatabase_Impl extends SpecialCareDatabase {
  // volatile so that the unlocked read in getCareDao sees a fully constructed DAO once another
  // thread has published it.
  public volatile SpecialCareDao _careDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, which must agree with version = 1 in the @Database
    // annotation on SpecialCareDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Casting to Object first lets this instanceof compile, since the final SQLiteDatabase
        // class does not implement SupportSQLiteDatabase.
        if ((Object) _db instanceof SQLiteDatabase) {
          // ftuid is the primary key, so a second row with the same ftuid conflicts. tuid is NOT
          // NULL, while id and insertTime may be null.
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `special_care_info` (`ftuid` TEXT NOT NULL, `tuid` TEXT NOT NULL, `id` TEXT, `insertTime` TEXT, PRIMARY KEY(`ftuid`))");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `special_care_info` (`ftuid` TEXT NOT NULL, `tuid` TEXT NOT NULL, `id` TEXT, `insertTime` TEXT, PRIMARY KEY(`ftuid`))");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          // INSERT OR REPLACE on a fixed id keeps a single row holding the identity hash that
          // RoomOpenHelper compares on later opens.
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46c9133b9f5d8d56e99c82aa09bd3b6d')");
        } else {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46c9133b9f5d8d56e99c82aa09bd3b6d')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `special_care_info`");
        } else {
          _db.execSQL("DROP TABLE IF EXISTS `special_care_info`");
        }
        // mCallbacks is null-checked because no callbacks may have been registered. Each
        // registered callback is told about the destructive migration only after the table is
        // gone.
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
        // mDatabase is set before the invalidation tracker and callbacks run, so both work against
        // the handle being opened.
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
        // Clears FTS sync triggers before a migration; this schema declares no FTS tables,
        // matching the empty shadow-table map in createInvalidationTracker.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected shape mirrors the CREATE statement. ftuid has primary-key position 1 and
        // every other column 0, and notNull is true only for ftuid and tuid.
        final HashMap<String, TableInfo.Column> _columnsSpecialCareInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsSpecialCareInfo.put("ftuid", new TableInfo.Column("ftuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialCareInfo.put("tuid", new TableInfo.Column("tuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialCareInfo.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpecialCareInfo.put("insertTime", new TableInfo.Column("insertTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpecialCareInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpecialCareInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpecialCareInfo = new TableInfo("special_care_info", _columnsSpecialCareInfo, _foreignKeysSpecialCareInfo, _indicesSpecialCareInfo);
        final TableInfo _existingSpecialCareInfo = TableInfo.read(_db, "special_care_info");
        // Any difference in columns, types, nullability, keys or indices between the expected and
        // the stored table fails validation. The message lists both shapes, and Room then fails
        // the open.
        if (! _infoSpecialCareInfo.equals(_existingSpecialCareInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "special_care_info(com.elnoren.dao.care.SpecialCareInfo).\n"
                  + " Expected:\n" + _infoSpecialCareInfo + "\n"
                  + " Found:\n" + _existingSpecialCareInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "46c9133b9f5d8d56e99c82aa09bd3b6d", "011b3a3a5ca83c598de9711379962449");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The name comes from the database name passed to Room.databaseBuilder in SpecialCareDatabase,
    // for example message-special-care_ followed by the puid.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views; special_care_info
    // is the only observed table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "special_care_info");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row inside a transaction. Afterwards it checkpoints the WAL and runs VACUUM
    // only if no outer transaction is still open, because SQLite refuses VACUUM inside a
    // transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if ((Object) _db instanceof SQLiteDatabase) {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `special_care_info`");
      } else {
        _db.execSQL("DELETE FROM `special_care_info`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint copies WAL content into the main file; the returned cursor is closed at
      // once since only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        } else {
          _db.execSQL("VACUUM");
        }
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers, under SpecialCareDao, whatever converter classes SpecialCareDaoImpl reports as
    // required.
    _typeConvertersMap.put(SpecialCareDao.class, SpecialCareDaoImpl.getRequiredConverters());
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
    // A fixed-size empty list: this database defines no auto-migrations, just as
    // getRequiredAutoMigrationSpecs returns an empty set.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public SpecialCareDao getCareDao() {
    // Returns the cached DAO without locking when present. Otherwise it re-checks under the
    // database's monitor, so concurrent first calls create only one SpecialCareDaoImpl.
    if (_careDao != null) {
      return _careDao;
    } else {
      synchronized(this) {
        if(_careDao == null) {
          _careDao = new SpecialCareDaoImpl(this);
        }
        return _careDao;
      }
    }
  }
}
