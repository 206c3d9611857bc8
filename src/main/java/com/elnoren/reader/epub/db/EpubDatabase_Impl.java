/*
 * Implements EpubDatabase on Room's open-helper machinery. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops and validates the bookMark, note and bookFont tables, and each DAO
 * accessor lazily builds one implementation. Every SQL statement goes through the same branch:
 * framework SQLiteDatabase handles are sent to the instrumentation helper, and any other handle
 * runs execSQL directly. Room calls createAllTables on a new file, runs migrations and then
 * onValidateSchema on an upgrade, and calls onOpen afterwards. The invalidation tracker watches
 * the same three tables, and clearAllTables empties them in one transaction.
 */
package com.elnoren.reader.epub.db;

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

import app.font.dao.BookFontDao;
import app.font.dao.BookFontDaoImpl;
import app.font.dao.BookMarkDao;
import app.font.dao.BookMarkDaoImpl;
import app.font.dao.NoteDao;
import app.font.dao.PageMarkDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NBSInstrumented
public final class EpubDatabase_Impl extends EpubDatabase {
    /**
     * Cached DAO, written at most once, under the lock in its accessor. It is volatile so the
     * unlocked first read in the accessor sees a fully built object.
     */
    public volatile BookMarkDao _bookMarkDao;

    /**
     * Holds the NoteDao that noteDao() builds as a PageMarkDaoImpl.
     */
    public volatile NoteDao _pageMarkDao;

    public volatile BookFontDao _bookFontDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 given to the delegate is the schema version. The first string after the delegate
        // must equal the identity_hash that createAllTables inserts, since Room compares it with
        // the stored row when the file is opened.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            // Runs for a file that has no tables yet. Each CREATE uses IF NOT EXISTS, so a
            // repeated run leaves existing tables and rows in place.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The same branch wraps every statement in this class. The Object cast allows the
                // instanceof test against the framework type, and only framework handles pass
                // through the instrumentation call.
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // These bookMark columns, including uuid as the only primary key, must match
                    // _columnsBookMark in onValidateSchema, or opening the file fails.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `bookMark` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `bookMark` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // The note table pairs fileId, contentId and offset with a second set,
                    // fileId2, contentId2 and offset2, giving 17 columns keyed by uuid. The
                    // validation map below must list the same columns.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `fileId2` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `contentId2` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `offset2` INTEGER NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `mark` TEXT, `noteId` TEXT, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `note` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `fileId2` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `contentId2` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `offset2` INTEGER NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `mark` TEXT, `noteId` TEXT, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // This is the same text as MIGRATION_1_2. A new file and an upgraded file
                    // therefore end up with an identical bookFont table.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, `downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, `image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, `downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, `downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, `image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, `downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                }
                // room_master_table holds the identity row Room reads on later opens to detect a
                // schema that differs from this code.
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                }
                // INSERT OR REPLACE on the fixed id keeps exactly one identity row, even if
                // createAllTables runs twice.
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'afd66e8c23fecff61f844febb86d975d')");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'afd66e8c23fecff61f844febb86d975d')");
                }
            }

            // Used when Room discards the old schema instead of migrating it. The tables are
            // dropped first, and only then are the registered callbacks told about the destructive
            // migration.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `bookMark`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `bookMark`");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `note`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `note`");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `bookFont`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `bookFont`");
                }
                // mCallbacks is null when the builder registered no callbacks, so each loop is
                // guarded. Indexing by a cached size walks the list once in registration order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Room calls this after createAllTables has built the tables, so callbacks can seed
            // data into a complete schema.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // mDatabase must be set before internalInitInvalidationTracker, which prepares change
            // tracking on this handle. The user callbacks run last, once tracking is ready.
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

            // Runs before any migration, such as MIGRATION_1_2, touches the tables.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // No post-migration work is needed for this schema.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected TableInfo for each table and compares it with the live table
            // read from the file, in the order bookMark, note, bookFont. The first mismatch
            // returns an invalid result whose message lists Expected and Found, and Room refuses
            // to open the database with that message.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The capacity of 10 equals the number of bookMark columns.
                final HashMap<String, TableInfo.Column> _columnsBookMark = new HashMap<String, TableInfo.Column>(10);
                // The arguments are name, type affinity, NOT NULL, primary-key position and
                // default value. uuid gets position 1 as the single key column, and every other
                // column gets 0.
                _columnsBookMark.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("bookId", new TableInfo.Column("bookId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookMark.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Empty foreign-key and index sets mean the live table must also have none, since
                // any extra index makes the equality check fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookMark = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBookMark = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBookMark = new TableInfo("bookMark", _columnsBookMark, _foreignKeysBookMark, _indicesBookMark);
                // TableInfo.read inspects the live table. A missing table reads back with no
                // columns, so the comparison fails and the message shows an empty Found.
                final TableInfo _existingBookMark = TableInfo.read(_db, "bookMark");
                // Equality covers names, types, nullability and key positions. For example, a live
                // bookMark whose offset column allowed NULL would fail here.
                if (! _infoBookMark.equals(_existingBookMark)) {
                    return new RoomOpenHelper.ValidationResult(false, "bookMark(com.elnoren.reader.epub.mark.BookMarks).\n"
                            + " Expected:\n" + _infoBookMark + "\n"
                            + " Found:\n" + _existingBookMark);
                }
                // The capacity of 17 matches the note columns listed in createAllTables.
                final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(17);
                _columnsNote.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("bookId", new TableInfo.Column("bookId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("fileId2", new TableInfo.Column("fileId2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("contentId2", new TableInfo.Column("contentId2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("offset2", new TableInfo.Column("offset2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("mark", new TableInfo.Column("mark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("noteId", new TableInfo.Column("noteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNote.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
                final TableInfo _existingNote = TableInfo.read(_db, "note");
                if (! _infoNote.equals(_existingNote)) {
                    return new RoomOpenHelper.ValidationResult(false, "note(com.elnoren.reader.epub.mark.PageMark).\n"
                            + " Expected:\n" + _infoNote + "\n"
                            + " Found:\n" + _existingNote);
                }
                // A file upgraded from version 1 gets bookFont from MIGRATION_1_2, and a new file
                // gets it from createAllTables. Both paths are checked against these same 11
                // columns, with id as the key.
                final HashMap<String, TableInfo.Column> _columnsBookFont = new HashMap<String, TableInfo.Column>(11);
                _columnsBookFont.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("downloadLink", new TableInfo.Column("downloadLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("image_2x", new TableInfo.Column("image_2x", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("image_3x", new TableInfo.Column("image_3x", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("breakPoint", new TableInfo.Column("breakPoint", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("fontPath", new TableInfo.Column("fontPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBookFont.put("downLoadState", new TableInfo.Column("downLoadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookFont = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBookFont = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBookFont = new TableInfo("bookFont", _columnsBookFont, _foreignKeysBookFont, _indicesBookFont);
                final TableInfo _existingBookFont = TableInfo.read(_db, "bookFont");
                if (! _infoBookFont.equals(_existingBookFont)) {
                    return new RoomOpenHelper.ValidationResult(false, "bookFont(com.elnoren.reader.epub.BookFont).\n"
                            + " Expected:\n" + _infoBookFont + "\n"
                            + " Found:\n" + _existingBookFont);
                }
                // All three tables matched, so Room goes on to open the database.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "afd66e8c23fecff61f844febb86d975d", "8f699db876b7636133051d7a89895145");
        // The helper configuration reuses the database name from the Room configuration and
        // installs the callback above. All creation, upgrade and validation therefore flow through
        // the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Lists the tables whose writes notify Room observers. There are no shadow tables or views,
     * and an entity added later must also be named here to be tracked.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookMark","note","bookFont");
    }

    /**
     * Empties the three tables but keeps their schema and the identity row. The main-thread check
     * runs before the writable database is opened.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so either every table is emptied or, if a
            // statement throws, none is.
            super.beginTransaction();
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `bookMark`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `bookMark`");
            }
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `note`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `note`");
            }
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `bookFont`");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `bookFont`");
            }
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, and otherwise
            // rolls back. The full WAL checkpoint then writes logged pages into the main file so
            // VACUUM can shrink it.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. If an outer transaction is still open on
            // this handle, the vacuum is skipped and the cleared rows' space is not reclaimed.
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
     * Returns the cached DAO without locking once it exists. The first callers synchronize on the
     * database and check again, so only one BookMarkDaoImpl is ever built.
     */
    @Override
    public BookMarkDao bookMarkDao() {
        if (_bookMarkDao != null) {
            return _bookMarkDao;
        } else {
            synchronized(this) {
                if(_bookMarkDao == null) {
                    _bookMarkDao = new BookMarkDaoImpl(this);
                }
                return _bookMarkDao;
            }
        }
    }

    /**
     * Follows the same lazy pattern, but the object stored and returned is a PageMarkDaoImpl.
     */
    @Override
    public NoteDao noteDao() {
        if (_pageMarkDao != null) {
            return _pageMarkDao;
        } else {
            synchronized(this) {
                if(_pageMarkDao == null) {
                    _pageMarkDao = new PageMarkDaoImpl(this);
                }
                return _pageMarkDao;
            }
        }
    }

    /**
     * Lazily builds and caches the single BookFontDaoImpl in the same way.
     */
    @Override
    public BookFontDao bookFontDao() {
        if (_bookFontDao != null) {
            return _bookFontDao;
        } else {
            synchronized(this) {
                if(_bookFontDao == null) {
                    _bookFontDao = new BookFontDaoImpl(this);
                }
                return _bookFontDao;
            }
        }
    }

    /**
     * No automatic migrations are declared, so upgrades rely only on the migrations passed to the
     * builder, currently MIGRATION_1_2.
     */
    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    /**
     * An empty set means the builder does not need to supply any auto-migration spec.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * Maps each DAO interface to the type-converter classes its implementation reports needing.
     * Room checks this list against the converters supplied at build time.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(BookMarkDao.class, BookMarkDaoImpl.emptyClassList());
        _typeConvertersMap.put(NoteDao.class, PageMarkDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(BookFontDao.class, BookFontDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
