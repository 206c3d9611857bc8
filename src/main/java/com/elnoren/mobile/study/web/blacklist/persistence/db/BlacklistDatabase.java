/*
 * Room database over the BlacklistEntity and WhitelistEntity tables at schema version 2, reached
 * through a lazily built process-wide singleton. Each table is read and written through its own
 * DAO. Upgrading a version-1 file adds the whitelist table while keeping existing blacklist rows.
 */
package com.elnoren.mobile.study.web.blacklist.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;
import com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity;
import com.elnoren.mobile.study.web.blacklist.persistence.db.dao.BlacklistDao;
import com.elnoren.mobile.study.web.blacklist.persistence.db.dao.WhitelistDao;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@Database(entities = {BlacklistEntity.class, WhitelistEntity.class},
        version = 2,
        exportSchema = false)
public abstract class BlacklistDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "db-web-blacklist";
    public abstract BlacklistDao blacklistDao();

    public abstract WhitelistDao whitelistDao();

    // volatile pairs with the double-checked lock in getInstance, so another thread never sees a
    // half-built database.
    public static volatile BlacklistDatabase INSTANCE;

    public static BlacklistDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (BlacklistDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    // Only the 1-to-2 migration is registered, so opening a file at any other older version fails
    // rather than being rebuilt.
    public static BlacklistDatabase buildDatabase(final Context appContext) {
        return Room.databaseBuilder(appContext, BlacklistDatabase.class, DATABASE_NAME)
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    // The created table must match what schema validation expects (id INTEGER NOT NULL primary
    // key, nullable blackData TEXT), or Room rejects the database after migrating.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Sends the statement through NBSSQLiteInstrumentation when the handle is a framework
            // SQLiteDatabase, and straight to execSQL otherwise; the SQL is the same either way.
            if (!((Object) database instanceof SQLiteDatabase)) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY autoincrement NOT NULL, `blackData` TEXT)");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "CREATE TABLE IF NOT EXISTS `WhitelistEntity` (`id` INTEGER PRIMARY KEY autoincrement NOT NULL, `blackData` TEXT)");
            }
        }
    };
}
