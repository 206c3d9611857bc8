/*
 * Declares the Room database holding the reminder and reminder-config tables, and hands out one
 * shared instance that is built on first request and then reused. Callers go through getInstance
 * rather than buildDatabase, so every caller gets the same object.
 */
package com.elnoren.mobile.office.datarepository;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.office.bean.RemindConfig;
import com.elnoren.mobile.office.bean.RemindInfo;

import app.remind2.RemindConfigDao;
import app.remind2.RemindInfoDao;

@Database(entities = {RemindInfo.class, RemindConfig.class}, version = 1, exportSchema = false)
public abstract class WiFiDataBase extends RoomDatabase {

    public abstract RemindInfoDao remindInfoDao();

    public abstract RemindConfigDao remindConfigDao();

    public static final String DATABASE_NAME = "wifi_remind.db";
    public static volatile WiFiDataBase INSTANCE;

    public static WiFiDataBase buildDatabase(final Context appContext) {

        // The builder permits queries on the main thread, so DAO calls through this database need
        // no background executor.
        return Room.databaseBuilder(appContext, WiFiDataBase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .build();

    }

    public static WiFiDataBase getInstance(final Context context) {

        if (INSTANCE == null) {
            synchronized (WiFiDataBase.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a database.
                if (INSTANCE == null) {
                    // The application context is used so the singleton does not hold a
                    // shorter-lived context passed by the caller.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }
}
