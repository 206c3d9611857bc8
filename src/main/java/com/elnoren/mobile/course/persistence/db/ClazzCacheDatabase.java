/*
 * Declares a Room database that holds only the ClazzCache table at schema version 1. getInstance
 * hands out one shared instance, and getClazzCacheDao is the way to query it.
 */
package com.elnoren.mobile.course.persistence.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.course.persistence.db.dao.ClazzCacheDao;

@Database(entities = {ClazzCache.class}, version = 1, exportSchema = false)
public abstract class ClazzCacheDatabase extends RoomDatabase {

    public static final String databaseName = "db-clazz-cache";

    public static volatile ClazzCacheDatabase instance;

    /**
     * Returns the instance of this database
     */
    public static ClazzCacheDatabase getInstance(final Context context) {
        // Double-checked locking: the volatile read skips the lock once the instance is set, and
        // the second check inside the lock stops two threads from each building a database.
        if (instance == null) {
            synchronized (ClazzCacheDatabase.class) {
                if (instance == null) {
                    instance = createDatabase(context);
                }
            }
        }
        return instance;
    }


    // Builds a new database file handle named by databaseName on every call, with queries allowed
    // on the main thread.
    public static ClazzCacheDatabase createDatabase(Context context) {
        return Room.databaseBuilder(context, ClazzCacheDatabase.class, databaseName)
                .allowMainThreadQueries().build();
    }


    public abstract ClazzCacheDao getClazzCacheDao();
}
