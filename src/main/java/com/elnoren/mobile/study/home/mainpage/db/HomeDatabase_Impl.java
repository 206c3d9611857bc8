/*
 * Implements HomeDatabase for Room. It creates, checks and clears the single praiseTable, sets up
 * change tracking for it and lazily builds the PraiseDao. Room calls createOpenHelper and
 * createInvalidationTracker. The open-helper delegate then runs createAllTables on a new file,
 * onValidateSchema when the file is opened, and onOpen, which stores the handle and starts the
 * tracker. Each execSQL call branches: a platform SQLiteDatabase handle goes through
 * NBSSQLiteInstrumentation.execSQL, and any other handle goes straight to execSQL, with the same
 * SQL text either way.
 */
package com.elnoren.mobile.study.home.mainpage.db;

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

import app.praise.dao.PraiseDao;
import app.praise.dao.PraiseDaoImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public final class HomeDatabase_Impl extends HomeDatabase {
  /**
   * Volatile because getPraiseDao reads it before taking the lock.
   */
  public volatile PraiseDao _praiseDao;

  @Override
  public void clearAllTables() {
    // Deleting rows blocks, so a call from the main thread fails here before anything is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      if(!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `praiseTable`");
      }else{
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DELETE FROM `praiseTable`");
      }
      super.setTransactionSuccessful();
    } finally {
      // Runs even if the delete throws. Without setTransactionSuccessful the delete is rolled
      // back.
      super.endTransaction();
      // The checkpoint copies the write-ahead log into the main file before VACUUM. The returned
      // cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        if(!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        }else{
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"VACUUM");
        }
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so observers can only watch praiseTable.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "praiseTable");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must match the @Database version so RoomOpenHelper can decide
    // whether a migration is needed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        if(!((Object) _db instanceof SQLiteDatabase)) {
          // id is an autoincrement key, recommendId may not be null and puid may be null.
          // onValidateSchema expects exactly these columns.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `praiseTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recommendId` INTEGER NOT NULL, `puid` TEXT)");
        }else{
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS `praiseTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recommendId` INTEGER NOT NULL, `puid` TEXT)");
        }
        if(!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }else{
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if(!((Object) _db instanceof SQLiteDatabase)) {
          // Writes the schema identity string, replacing any row with the same id. RoomOpenHelper
          // compares it on open with the first string passed to its constructor.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '56fb2c1b51cafea58099c18dd730b999')");
        }else{
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '56fb2c1b51cafea58099c18dd730b999')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        if(!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `praiseTable`");
        }else{
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DROP TABLE IF EXISTS `praiseTable`");
        }
        // mCallbacks is null when no callbacks were added, so the loops guard against that.
        // Callbacks run after the table is dropped.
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
        // The handle is stored and the tracker started before user callbacks run, so those
        // callbacks already see a working tracker.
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
        // Removes any full-text-search sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns: id and recommendId are not null, and only id is in the primary key
        // (position 1). puid is nullable.
        final HashMap<String, TableInfo.Column> _columnsPraiseTable = new HashMap<String, TableInfo.Column>(3);
        _columnsPraiseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPraiseTable.put("recommendId", new TableInfo.Column("recommendId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPraiseTable.put("puid", new TableInfo.Column("puid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPraiseTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPraiseTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPraiseTable = new TableInfo("praiseTable", _columnsPraiseTable, _foreignKeysPraiseTable, _indicesPraiseTable);
        final TableInfo _existingPraiseTable = TableInfo.read(_db, "praiseTable");
        // Any difference from the table read off disk fails validation. For example, a file whose
        // puid column is NOT NULL gives false, with both descriptions in the message.
        if (! _infoPraiseTable.equals(_existingPraiseTable)) {
          return new RoomOpenHelper.ValidationResult(false, "praiseTable(com.elnoren.mobile.study.home.mainpage.bean.PraiseItem).\n"
                  + " Expected:\n" + _infoPraiseTable + "\n"
                  + " Found:\n" + _existingPraiseTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "56fb2c1b51cafea58099c18dd730b999", "9fa0811de97f2c6ef8af1b0df8c82747");
    // The database name and the callback come from the configuration. Its factory decides which
    // concrete helper is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto migrations, so the list is empty.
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
    // The DAO's converter needs are keyed by PraiseDao, so Room can check the converters supplied
    // to the builder.
    _typeConvertersMap.put(PraiseDao.class, PraiseDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PraiseDao getPraiseDao() {
    if (_praiseDao != null) {
      return _praiseDao;
    } else {
      synchronized(this) {
        if(_praiseDao == null) {
          _praiseDao = new PraiseDaoImpl(this);
        }
        return _praiseDao;
      }
    }
  }
}
