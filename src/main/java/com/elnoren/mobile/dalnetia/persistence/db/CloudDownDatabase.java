/*
 * Declares a Room database holding DownCloudData rows at schema version 1 and hands out one shared
 * instance per process, built lazily on the first request.
 */
package com.elnoren.mobile.dalnetia.persistence.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.dalnetia.persistence.db.dao.DownCloudDao;

@Database(entities = DownCloudData.class, version = 1, exportSchema = false)
public abstract class CloudDownDatabase extends RoomDatabase {
    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully built database.
     */
    public static volatile CloudDownDatabase instance;
    public static final String DB_NAME = "db-cloud-down";

    public static CloudDownDatabase buildDatabase(Context appContext) {
        return Room.databaseBuilder(appContext, CloudDownDatabase.class, DB_NAME)
                .build();
    }

    public static CloudDownDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudDownDatabase.class) {
                if (instance == null) {
                    // Uses the application context so the shared instance does not hold on to the
                    // caller's shorter-lived context.
                    instance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    public abstract DownCloudDao getCloudDownDao();
}
