/*
 * Declares the Room database that stores bookmarks, page marks and book fonts, and hands out one
 * shared static instance of it. getInstance builds that instance lazily through buildDatabase,
 * passing the application context so the database never keeps a caller's Activity alive.
 * MIGRATION_1_2 upgrades a version-1 file to version 2 by adding the bookFont table. Callers then
 * reach the stored data through the three DAO accessors.
 */
package com.elnoren.reader.epub.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elnoren.reader.epub.BookFont;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import androidx.annotation.NonNull;

import app.font.dao.BookFontDao;
import app.font.dao.BookMarkDao;
import app.font.dao.NoteDao;

@Database(entities = {BookMarks.class, PageMark.class, BookFont.class},exportSchema = false, version = 2)
public abstract class EpubDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "creader_epub.db";
    public static volatile EpubDatabase instance;
    // Upgrading from version 1 only adds bookFont. Its CREATE text must match the bookFont
    // statement in createAllTables and the columns checked in onValidateSchema, because Room
    // validates the schema after migrating and rejects any difference.
    public  static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Framework databases are routed through the APM instrumentation
            if (!((Object) database instanceof SQLiteDatabase)) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, `downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, `image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, `downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            } else {
                NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, `downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, `image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, `downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            }
        }
    };

    // Main-thread queries are allowed, so DAO calls from the UI thread do not throw. Without
    // addMigrations a version-1 file would have no upgrade path, and Room would fail to open it.
    public static EpubDatabase buildDatabase(final Context context) {
        return Room.databaseBuilder(context, EpubDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    // Lazy init with a null check on each side of the class lock. Only the first caller builds the
    // database, and later calls return the same instance.
    public synchronized static EpubDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (EpubDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public abstract BookMarkDao bookMarkDao();

    public abstract NoteDao noteDao();

    public abstract BookFontDao bookFontDao();

}
