/*
 * Opens the database file through Room's open helper and creates the one MessageLimiteEntity table
 * and room_master_table on first open. On each open, Room checks the stored identity hash and the
 * table's columns against what the entity expects. The DAO is built lazily, once per database
 * object. clearAllTables empties the table in a transaction, then checkpoints the write-ahead log
 * and vacuums.
 */
package com.elnoren.mobile.chat.dao;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.chat.limit.MessageLimiteDao;
import app.chat.limit.MessageLimiteDaoImpl;

/** Room's implementation of MessageLimiteDatabase: one table, MessageLimiteEntity, read through MessageLimiteDaoImpl. */
public final class MessageLimiteDatabase_Impl extends MessageLimiteDatabase {
  /**
   * Stored in room_master_table on create; on open, RoomOpenHelper compares the stored value with
   * this one, and a mismatch stops the open with an error.
   */
  private static final String IDENTITY_HASH = "4b8d2e6f0a1c3e5a7b9d1f3a5c7e9b02";
  /**
   * Must agree with onValidateSchema and the entity; AUTOINCREMENT keeps SQLite from reusing the
   * id of a deleted row, and sendTime and type are NOT NULL.
   */
  private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `MessageLimiteEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `conversationId` TEXT, `sendTime` INTEGER NOT NULL, `type` INTEGER NOT NULL)";

  /**
   * Volatile so the unlocked read in getDao sees a DAO only after it is fully built.
   */
  public volatile MessageLimiteDao dao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; with no migrations listed, a different stored version can only be handled
    // by Room's destructive path.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CREATE_TABLE);
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the one fixed id keeps a single row holding the hash, however often
        // this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Destructive path: the only table is dropped, then every registered callback hears
        // onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `MessageLimiteEntity`");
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
        // The database is set and the invalidation tracker started before the callbacks run, so a
        // callback's queries can use it.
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
        // Column arguments: name, type, not-null, primary key position, default, origin; id is the
        // only key column (position 1), and uid and conversationId may be null.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(5);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("conversationId", new TableInfo.Column("conversationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("sendTime", new TableInfo.Column("sendTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("MessageLimiteEntity", _columns,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "MessageLimiteEntity");
        // Any difference in columns, types, nullability, keys or indices fails validation, and the
        // message shows the expected and found table so the difference can be seen.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "MessageLimiteEntity(com.elnoren.mobile.chat.bean.MessageLimiteEntity).\n"
              + " Expected:\n" + _info + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views; observers of MessageLimiteEntity are told when a write touches
    // it.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "MessageLimiteEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MessageLimiteEntity`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so a failed DELETE rolls back. The FULL checkpoint then
      // moves the log into the main file. VACUUM cannot run inside a transaction, so it runs only
      // when no outer one is open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO's converter classes are listed under the DAO, so Room can check at build time that
    // each one was supplied.
    _typeConvertersMap.put(MessageLimiteDao.class, MessageLimiteDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations exist, so both lists are empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public MessageLimiteDao getDao() {
    // Fast path without the lock; the second check inside synchronized keeps two threads from each
    // building a DAO.
    if (dao != null) {
      return dao;
    }
    synchronized (this) {
      if (dao == null) {
        dao = new MessageLimiteDaoImpl(this);
      }
      return dao;
    }
  }
}
