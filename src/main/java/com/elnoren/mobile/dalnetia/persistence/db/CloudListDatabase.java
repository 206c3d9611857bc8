/*
 * Defines the Room database holding one table, cloud_belrafen, backed by the entity DalneTiaFile1,
 * and hands out one shared instance of it. getInstance builds the database once through
 * buildDatabase. buildDatabase registers eight migrations that carry an older file on disk from
 * version 1 up to version 9 by adding columns. Room runs the needed migrations in order the first
 * time it opens an older file, then checks the result against the entity. Each migration sends its
 * SQL straight to the database, or through NBSSQLiteInstrumentation.execSQL when the object is an
 * android SQLiteDatabase.
 */
package com.elnoren.mobile.dalnetia.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.persistence.db.dao.DalneTiaFileDao;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * The version here must equal the end version of the last registered migration. Raising it to 10
 * needs a MIGRATION_9_10 registered in buildDatabase, or opening an existing version-9 file fails
 * because Room finds no upgrade path. With exportSchema false, Room writes no schema JSON, so
 * there is no exported schema to test migrations against.
 */
@Database(entities = {DalneTiaFile1.class}, version = 9,exportSchema = false)
public abstract class CloudListDatabase extends RoomDatabase {
    // Volatile, so a thread that sees a non-null INSTANCE in the unlocked first check of
    // getInstance also sees the fully built object.
    public static volatile CloudListDatabase INSTANCE;
    // File name in the app's database directory. Changing it makes Room create a new, empty file
    // at version 9 and leaves the old data where it is.
    public static final String DATABASE_NAME = "db-cloud-disk";

    // Room generates the implementation of this DAO accessor, and callers reach it through the
    // shared instance.
    public abstract DalneTiaFileDao getDalneTiaDao();

    // Every migration here adds columns to cloud_belrafen, so the schema they leave must match
    // DalneTiaFile1 exactly in names, types and nullability. Otherwise Room's schema check
    // rejects the opened database.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLiteDatabase is a final class that does not implement SupportSQLiteDatabase, so
            // the compiler rejects a direct instanceof test between them. Widening to Object first
            // lets the check compile, and the same pattern repeats in every migration below.
            if(!((Object) database instanceof SQLiteDatabase)){
                // SQLite refuses to add a NOT NULL column through ALTER TABLE unless it has a
                // non-null default. DEFAULT 0 is therefore required, and it also gives every
                // existing row sort = 0.
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN sort INTEGER NOT NULL DEFAULT 0 ");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN sort INTEGER NOT NULL DEFAULT 0 ");
            }
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            if(!((Object) database instanceof SQLiteDatabase)){
                // Same NOT NULL DEFAULT 0 rule as sort: rows already present read topsort as 0.
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN topsort INTEGER NOT NULL DEFAULT 0 ");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN topsort INTEGER NOT NULL DEFAULT 0 ");
            }
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            if(!((Object) database instanceof SQLiteDatabase)){
                // Nullable TEXT column: rows already present get NULL for extinfo, so the matching
                // entity field must accept null.
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN extinfo TEXT ");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN extinfo TEXT ");
            }
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            if(!((Object) database instanceof SQLiteDatabase)){
                // Same NOT NULL DEFAULT 0 rule as sort: existing rows read duration as 0.
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN duration INTEGER NOT NULL DEFAULT 0 ");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN duration INTEGER NOT NULL DEFAULT 0 ");
            }
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN restypevalue TEXT ");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN restypevalue TEXT ");
            }
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN creator TEXT ");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN creator TEXT ");
            }
        }
    };

    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            if(!((Object) database instanceof SQLiteDatabase)){
                // SQLite's ALTER TABLE adds one column per statement, so the two columns in this
                // step need two separate calls, run one after the other.
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  deleteDate TEXT");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  deleteDate TEXT");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  expireDate TEXT");
            }else{
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  expireDate TEXT");
            }
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            if(!((Object) database instanceof SQLiteDatabase)){
                // All twelve unit_folder columns are nullable. The eleven INTEGER ones have no
                // default, so existing rows hold NULL, and the matching entity fields must be a
                // nullable type such as Integer rather than a primitive for Room's schema check to
                // pass.
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_create INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_create INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_delete INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_delete INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_download INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_download INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_edit INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_edit INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_forward INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_forward INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_move INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_move INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_open INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_open INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_rename INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_rename INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_role INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_role INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                // unit_folder_roleStr is the only TEXT column among the twelve added in this step.
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_roleStr TEXT");
            }else{
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_roleStr TEXT");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_save INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_save INTEGER");
            }

            if(!((Object) database instanceof SQLiteDatabase)){
                database.execSQL("ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_upload INTEGER");
            }else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "ALTER TABLE cloud_belrafen ADD COLUMN  unit_folder_upload INTEGER");
            }
        }
    };

    public static CloudListDatabase buildDatabase(Context appContext) {
        // Each addMigrations call registers one step, and Room picks the chain from the file's
        // stored version up to 9. For example, a file at version 6 runs MIGRATION_6_7,
        // MIGRATION_7_8, then MIGRATION_8_9. build() does not open the file: the migrations run
        // when the database is first opened, such as on the first DAO query.
        return Room.databaseBuilder(appContext, CloudListDatabase.class, DATABASE_NAME)
                .addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .addMigrations(MIGRATION_7_8)
                .addMigrations(MIGRATION_8_9)
                .build();

    }

    // Returns the process-wide instance, building it on the first call. The outer null test skips
    // the lock once INSTANCE is set. The inner test stops a thread that waited on the lock from
    // building a second database after another thread already built one.
    public static CloudListDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CloudListDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is passed so the long-lived instance does not keep
                    // the caller's Activity or other short-lived context reachable.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        // Every caller after the first gets this same object, so all DAO access in the process
        // goes through one Room database and one connection setup.
        return INSTANCE;
    }

}
