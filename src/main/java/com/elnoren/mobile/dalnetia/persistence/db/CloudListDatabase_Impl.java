/*
 * Opens, creates, checks and clears the SQLite store behind CloudListDatabase, which holds one
 * table, cloud_belrafen, keyed by the text column resid. createOpenHelper wraps a delegate at
 * schema version 9 in a RoomOpenHelper. On a new file the delegate creates the table and writes
 * the identity hash into room_master_table, on every check it compares the table in the file with
 * the expected shape, and on open it stores the handle and starts change tracking.
 * createInvalidationTracker watches that same table, clearAllTables empties it, and getDalneTiaDao
 * lazily builds the single DAO that every caller shares. Each SQL statement goes through a branch
 * that uses the instrumentation helper for framework SQLiteDatabase handles and plain execSQL
 * otherwise.
 */
package com.elnoren.mobile.dalnetia.persistence.db;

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

import com.elnoren.mobile.dalnetia.persistence.db.dao.DalneTiaFileDao;
import com.elnoren.mobile.dalnetia.persistence.db.dao.DalneTiaFileDaoImpl;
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
public final class CloudListDatabase_Impl extends CloudListDatabase {
  // Cached DAO, written once under the lock in getDalneTiaDao. It is volatile so that a thread
  // taking the unlocked fast path sees a fully built instance rather than a half-published one.
  public volatile DalneTiaFileDao cloudDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 9 passed to the delegate is the schema version. The two strings after the delegate are
    // the identity hash, which createAllTables also stores, and a legacy hash. The open helper
    // checks the hash stored in an existing file against them, so a file written for a different
    // schema is rejected instead of read.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The cast to Object lets the instanceof test compile, since SQLiteDatabase is a final
        // class that does not implement the SupportSQLiteDatabase interface. A framework handle
        // goes through the instrumentation helper and anything else gets execSQL directly, with
        // the same statement text in both branches.
        if ((Object) _db instanceof SQLiteDatabase) {
          // The table has 56 columns, and only isfile, resid, isempty, cloudType, sort, topsort
          // and duration are NOT NULL. resid is the primary key, so inserting a row with a null
          // resid fails. IF NOT EXISTS leaves an existing table untouched. This column list must
          // stay in step with onValidateSchema, or the table created here will fail its own check.
          NBSSQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS `cloud_belrafen` (`puid` TEXT, `size` TEXT, `uploadDate` TEXT, `crc` TEXT, `isfile` INTEGER NOT NULL, `name` TEXT, `resid` TEXT NOT NULL, `objectId` TEXT, `downUrl` TEXT, `parentPath` TEXT, `isempty` INTEGER NOT NULL, `suffix` TEXT, `thumbnail` TEXT, `local_path` TEXT, `preview` TEXT, `restype` TEXT, `filetype` TEXT, `filepath` TEXT, `cfid` TEXT, `cloudUserId` TEXT, `cloudType` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `topsort` INTEGER NOT NULL, `extinfo` TEXT, `duration` INTEGER NOT NULL, `restypevalue` TEXT, `creator` TEXT, `deleteDate` TEXT, `expireDate` TEXT, `folder_share_owner` TEXT, `folder_share_restype` TEXT, `folder_share_fType` TEXT, `folder_share_weburl` TEXT, `folder_share_name` TEXT, `folder_share_shareid` TEXT, `folder_share_end` TEXT, `folder_share_type` TEXT, `folder_share_begin` INTEGER, `folder_share_folder_share_rw_joinpage` TEXT, `folder_share_folder_share_rw_inviteCode` TEXT, `folder_share_folder_share_rw_shareid` TEXT, `folder_share_folder_share_rw_startTime` INTEGER, `folder_share_folder_share_rw_endTime` INTEGER, `folder_share_folder_share_rw_resid` TEXT, `unit_folder_create` INTEGER, `unit_folder_delete` INTEGER, `unit_folder_download` INTEGER, `unit_folder_edit` INTEGER, `unit_folder_forward` INTEGER, `unit_folder_move` INTEGER, `unit_folder_open` INTEGER, `unit_folder_rename` INTEGER, `unit_folder_role` INTEGER, `unit_folder_roleStr` TEXT, `unit_folder_save` INTEGER, `unit_folder_upload` INTEGER, PRIMARY KEY(`resid`))");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_belrafen` (`puid` TEXT, `size` TEXT, `uploadDate` TEXT, `crc` TEXT, `isfile` INTEGER NOT NULL, `name` TEXT, `resid` TEXT NOT NULL, `objectId` TEXT, `downUrl` TEXT, `parentPath` TEXT, `isempty` INTEGER NOT NULL, `suffix` TEXT, `thumbnail` TEXT, `local_path` TEXT, `preview` TEXT, `restype` TEXT, `filetype` TEXT, `filepath` TEXT, `cfid` TEXT, `cloudUserId` TEXT, `cloudType` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `topsort` INTEGER NOT NULL, `extinfo` TEXT, `duration` INTEGER NOT NULL, `restypevalue` TEXT, `creator` TEXT, `deleteDate` TEXT, `expireDate` TEXT, `folder_share_owner` TEXT, `folder_share_restype` TEXT, `folder_share_fType` TEXT, `folder_share_weburl` TEXT, `folder_share_name` TEXT, `folder_share_shareid` TEXT, `folder_share_end` TEXT, `folder_share_type` TEXT, `folder_share_begin` INTEGER, `folder_share_folder_share_rw_joinpage` TEXT, `folder_share_folder_share_rw_inviteCode` TEXT, `folder_share_folder_share_rw_shareid` TEXT, `folder_share_folder_share_rw_startTime` INTEGER, `folder_share_folder_share_rw_endTime` INTEGER, `folder_share_folder_share_rw_resid` TEXT, `unit_folder_create` INTEGER, `unit_folder_delete` INTEGER, `unit_folder_download` INTEGER, `unit_folder_edit` INTEGER, `unit_folder_forward` INTEGER, `unit_folder_move` INTEGER, `unit_folder_open` INTEGER, `unit_folder_rename` INTEGER, `unit_folder_role` INTEGER, `unit_folder_roleStr` TEXT, `unit_folder_save` INTEGER, `unit_folder_upload` INTEGER, PRIMARY KEY(`resid`))");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          // room_master_table holds the schema's identity hash in a single row.
          NBSSQLiteInstrumentation.execSQL(_db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if ((Object) _db instanceof SQLiteDatabase) {
          // INSERT OR REPLACE overwrites the row with the fixed id. Rerunning creation after a
          // destructive drop therefore still leaves exactly one hash row, matching the hash passed
          // to the open helper.
          NBSSQLiteInstrumentation.execSQL(_db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60b773afa8d56be658aabd46789820e2')");
        } else {
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60b773afa8d56be658aabd46789820e2')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only cloud_belrafen is dropped. room_master_table stays, and createAllTables rewrites it
        // through its INSERT OR REPLACE.
        if ((Object) _db instanceof SQLiteDatabase) {
          NBSSQLiteInstrumentation.execSQL(_db, "DROP TABLE IF EXISTS `cloud_belrafen`");
        } else {
          _db.execSQL("DROP TABLE IF EXISTS `cloud_belrafen`");
        }
        // Each registered callback is told about the destructive migration after the table is
        // gone. The null check skips the loop when no callback list is set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs once the tables exist in a newly created file, calling each callback in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and change tracking is set up before the user callbacks run, so
        // callbacks that touch the database find both in place.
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
        // Removes any FTS content-sync triggers before migrations run. The schema here declares no
        // FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because no triggers or other objects need rebuilding for this schema after a
      // migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of cloud_belrafen, and the capacity 56 matches the 56 columns
        // put below. Each Column gives a name, a type, a not-null flag and a primary-key position
        // (resid is 1, all others 0). TableInfo.equals compares these against what TableInfo.read
        // finds in the file.
        final HashMap<String, TableInfo.Column> _columnsDalneTia = new HashMap<String, TableInfo.Column>(56);
        _columnsDalneTia.put("puid", new TableInfo.Column("puid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("uploadDate", new TableInfo.Column("uploadDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("crc", new TableInfo.Column("crc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("isfile", new TableInfo.Column("isfile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks resid as the only primary-key column, matching PRIMARY KEY(`resid`) in
        // createAllTables.
        _columnsDalneTia.put("resid", new TableInfo.Column("resid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("downUrl", new TableInfo.Column("downUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("parentPath", new TableInfo.Column("parentPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("isempty", new TableInfo.Column("isempty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("local_path", new TableInfo.Column("local_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("preview", new TableInfo.Column("preview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("restype", new TableInfo.Column("restype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("filetype", new TableInfo.Column("filetype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("filepath", new TableInfo.Column("filepath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("cfid", new TableInfo.Column("cfid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("cloudUserId", new TableInfo.Column("cloudUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("cloudType", new TableInfo.Column("cloudType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("topsort", new TableInfo.Column("topsort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("extinfo", new TableInfo.Column("extinfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("restypevalue", new TableInfo.Column("restypevalue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("creator", new TableInfo.Column("creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("deleteDate", new TableInfo.Column("deleteDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("expireDate", new TableInfo.Column("expireDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_owner", new TableInfo.Column("folder_share_owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_restype", new TableInfo.Column("folder_share_restype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_fType", new TableInfo.Column("folder_share_fType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_weburl", new TableInfo.Column("folder_share_weburl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_name", new TableInfo.Column("folder_share_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_shareid", new TableInfo.Column("folder_share_shareid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_end", new TableInfo.Column("folder_share_end", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_type", new TableInfo.Column("folder_share_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_begin", new TableInfo.Column("folder_share_begin", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_folder_share_rw_joinpage", new TableInfo.Column("folder_share_folder_share_rw_joinpage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_folder_share_rw_inviteCode", new TableInfo.Column("folder_share_folder_share_rw_inviteCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_folder_share_rw_shareid", new TableInfo.Column("folder_share_folder_share_rw_shareid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_folder_share_rw_startTime", new TableInfo.Column("folder_share_folder_share_rw_startTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_folder_share_rw_endTime", new TableInfo.Column("folder_share_folder_share_rw_endTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("folder_share_folder_share_rw_resid", new TableInfo.Column("folder_share_folder_share_rw_resid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_create", new TableInfo.Column("unit_folder_create", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_delete", new TableInfo.Column("unit_folder_delete", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_download", new TableInfo.Column("unit_folder_download", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_edit", new TableInfo.Column("unit_folder_edit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_forward", new TableInfo.Column("unit_folder_forward", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_move", new TableInfo.Column("unit_folder_move", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_open", new TableInfo.Column("unit_folder_open", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_rename", new TableInfo.Column("unit_folder_rename", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_role", new TableInfo.Column("unit_folder_role", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_roleStr", new TableInfo.Column("unit_folder_roleStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_save", new TableInfo.Column("unit_folder_save", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDalneTia.put("unit_folder_upload", new TableInfo.Column("unit_folder_upload", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the table is declared with no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDalneTia = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDalneTia = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDalneTia = new TableInfo("cloud_belrafen", _columnsDalneTia, _foreignKeysDalneTia, _indicesDalneTia);
        // Reads the table actually present in the file. For example, if a file stored `sort` as
        // TEXT, its type differs from the expected INTEGER, the two TableInfo values are unequal,
        // and the check fails.
        final TableInfo _existingDalneTia = TableInfo.read(_db, "cloud_belrafen");
        if (! _infoDalneTia.equals(_existingDalneTia)) {
          // A false result carries the expected and found descriptions. The open helper turns it
          // into an exception, so the database does not open with a mismatched table.
          return new RoomOpenHelper.ValidationResult(false, "cloud_disk(com.elnoren.mobile.dalnetia.bean.DalneTiaFile1).\n"
                  + " Expected:\n" + _infoDalneTia + "\n"
                  + " Found:\n" + _existingDalneTia);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "60b773afa8d56be658aabd46789820e2", "d4f3b716b3757eecb97a8d2150c4358a");
    // The helper is built from the configuration's context and file name, with the RoomOpenHelper
    // callback attached so the delegate above runs on create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views, so the tracker watches only cloud_belrafen.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // cloud_belrafen is the only table name that observers can register on.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "cloud_belrafen");
  }

  @Override
  public void clearAllTables() {
    // Rejects a call on the main thread unless the builder allowed main-thread queries, since the
    // delete and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a Room transaction so that observers of cloud_belrafen are notified
      // once when it ends.
      super.beginTransaction();
      if ((Object) _db instanceof SQLiteDatabase) {
        NBSSQLiteInstrumentation.execSQL(_db, "DELETE FROM `cloud_belrafen`");
      } else {
        _db.execSQL("DELETE FROM `cloud_belrafen`");
      }
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction closes even if the delete throws. If
      // setTransactionSuccessful was not reached, the delete is rolled back.
      super.endTransaction();
      // A full WAL checkpoint copies committed pages into the main file before VACUUM. The cursor
      // is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller still holds an
      // outer transaction that endTransaction did not close. In that case the freed pages stay in
      // the file.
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
  public DalneTiaFileDao getDalneTiaDao() {
    // Double-checked locking: the unlocked read serves the common case. The second null test
    // inside synchronized stops two threads that both saw null from each building a DAO.
    if (cloudDao != null) {
      return cloudDao;
    } else {
      synchronized(this) {
        if(cloudDao == null) {
          cloudDao = new DalneTiaFileDaoImpl(this);
        }
        return cloudDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so the spec map passed in is not read and an empty list is
    // returned.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set because no auto-migration spec classes need to be supplied to the
    // builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the converter classes it needs, so the converters handed to the
    // builder can be checked against this list.
    _typeConvertersMap.put(DalneTiaFileDao.class, DalneTiaFileDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
