/*
 * Creates and checks the single PreloadNote table for Room: createOpenHelper wires a
 * RoomOpenHelper delegate that builds, drops and validates the schema and records the identity
 * hash, while the invalidation tracker, clearAllTables and the DAO getter all work on that same
 * table. Room calls createOpenHelper and createInvalidationTracker when the database is built; the
 * DAO is created lazily and shared.
 */
package com.elnoren.mobile.webapp.preload.persistence.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.persistence.preload.PreloadNoteDao;
import app.persistence.preload.PreloadNoteDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of PreloadCacheDatabase (what its annotation processor makes): the PreloadNote table,
 * keyed by noteId.
 */
public final class PreloadCacheDatabase_Impl extends PreloadCacheDatabase {
    private static final String TABLE = "PreloadNote";
    /**
     * Room stores this hash in room_master_table and compares it on open to detect a schema that
     * differs from this code.
     */
    private static final String IDENTITY_HASH = "9b0c3f7a51e84d2c8f6a1e2d3c4b5a69";
    private volatile PreloadNoteDao preloadNoteDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries the schema version, which matches the @Database version of 1.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // noteId is the non-null text primary key; data may be null; version and
                // createTime are non-null integers.
                db.execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE + "` (`noteId` TEXT NOT NULL, `data` TEXT, "
                        + "`version` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`noteId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Used when Room rebuilds the schema, such as under the destructive fallback set
                // on the builder.
                db.execSQL("DROP TABLE IF EXISTS `" + TABLE + "`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The opened database is stored for the base class before the invalidation tracker
                // is set up on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(4);
                // These column specs must match the CREATE TABLE above exactly, or validation
                // fails; noteId is primary key position 1, the others 0.
                columns.put("noteId", new TableInfo.Column("noteId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo expected = new TableInfo(TABLE, columns, new HashSet<>(), new HashSet<>());
                TableInfo existing = TableInfo.read(db, TABLE);
                // A mismatch returns an invalid result whose message shows the expected and found
                // table, and Room then throws instead of opening.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, TABLE + "(PreloadNote).\n Expected:\n" + expected
                            + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only the one table is tracked, with no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLE);
    }

    @Override
    public void clearAllTables() {
        // Must run off the main thread; the delete runs in a transaction that endTransaction
        // closes even if it throws.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `" + TABLE + "`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public PreloadNoteDao getPreloadNoteDao() {
        // Same double-checked pattern as getInstance, so one DAO serves this database.
        if (preloadNoteDao == null) {
            synchronized (this) {
                if (preloadNoteDao == null) {
                    preloadNoteDao = new PreloadNoteDaoImpl(this);
                }
            }
        }
        return preloadNoteDao;
    }
}
