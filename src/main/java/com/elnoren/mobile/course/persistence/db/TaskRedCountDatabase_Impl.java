/*
 * Opens the database file through Room's RoomOpenHelper, with a version-1 delegate that creates,
 * drops and checks the single course_task_red_count table. On a new file createAllTables makes
 * that table and stores IDENTITY_HASH in room_master_table; on every open RoomOpenHelper compares
 * the stored hash and, when needed, onValidateSchema compares the real table with the expected
 * columns. onOpen keeps the database and starts the invalidation tracker, which watches only this
 * table. clearAllTables empties the table inside a transaction, and the DAO is built once, on
 * first request.
 */
package com.elnoren.mobile.course.persistence.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.elnoren.mobile.course.persistence.db.dao.TaskRedCountDao;
import com.elnoren.mobile.course.persistence.db.dao.TaskRedCountDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of TaskRedCountDatabase (what its annotation processor makes): the
 * course_task_red_count table of TaskRedCount rows, keyed by aid and puid.
 */
public final class TaskRedCountDatabase_Impl extends TaskRedCountDatabase {
    private static final String TABLE = "course_task_red_count";
    /**
     * Stored by createAllTables and passed to RoomOpenHelper as both the identity and the legacy
     * hash, so a file whose stored hash differs fails the open check.
     */
    private static final String IDENTITY_HASH = "3457277392bd750e32079fcd6d361fcc";
    /**
     * Volatile so the double-checked locking in getTaskRedCountDao never hands another thread a
     * half-built DAO.
     */
    private volatile TaskRedCountDao taskRedCountDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version; a file with a different version goes through Room's
        // migration path.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The primary key spans aid and puid together, so two rows may share an aid as
                // long as their puids differ; read and startTime can never be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE + "` (`aid` TEXT NOT NULL, `puid` TEXT NOT NULL, `courseId` TEXT, "
                        + "`classId` TEXT, `read` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, PRIMARY KEY(`aid`, `puid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the fixed row in which Room keeps the identity hash; INSERT OR REPLACE
                // overwrites it instead of adding a second row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `" + TABLE + "`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored before the tracker starts, because the tracker sets up
                // its bookkeeping on this same connection.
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
                // Must mirror the CREATE statement exactly; primary key positions 1 and 2 follow
                // PRIMARY KEY(aid, puid), and 0 marks the columns outside the key.
                HashMap<String, TableInfo.Column> columns = new HashMap<>(6);
                columns.put("aid", new TableInfo.Column("aid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("puid", new TableInfo.Column("puid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("courseId", new TableInfo.Column("courseId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("classId", new TableInfo.Column("classId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The empty sets mean the table is expected to have no foreign keys and no
                // indices; an index added to the real table would make the check fail.
                TableInfo expected = new TableInfo(TABLE, columns, new HashSet<>(), new HashSet<>());
                TableInfo existing = TableInfo.read(db, TABLE);
                if (!expected.equals(existing)) {
                    // A false result makes RoomOpenHelper refuse the file, and the message shows
                    // the expected and the found table side by side.
                    return new RoomOpenHelper.ValidationResult(false, TABLE + "(TaskRedCount).\n Expected:\n" + expected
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
        // No views and no shadow tables are mapped, so only writes to course_task_red_count notify
        // observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLE);
    }

    @Override
    public void clearAllTables() {
        // Room throws here on the main thread unless the database builder allowed main-thread
        // queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // DELETE removes the rows but keeps the table; if it throws, endTransaction runs
            // without the success mark and the transaction rolls back.
            db.execSQL("DELETE FROM `" + TABLE + "`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public TaskRedCountDao getTaskRedCountDao() {
        // Checked a second time inside the lock, so two threads arriving together still build only
        // one DAO.
        if (taskRedCountDao == null) {
            synchronized (this) {
                if (taskRedCountDao == null) {
                    taskRedCountDao = new TaskRedCountDao_Impl(this);
                }
            }
        }
        return taskRedCountDao;
    }
}
