/*
 * Declares a version-1 Room database over the LimiteSendTypeData entity, stored in the file
 * sendTypeData.db. getInstance hands out one shared instance, which Room backs with the generated
 * LimiteSendTypeDatabase_Impl subclass.
 */
package com.elnoren.mobile.chat.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.chat.bean.LimiteSendTypeData;

import app.chat.limit.LimiteSendTypeDao;

@Database(entities = {LimiteSendTypeData.class}, version = 1, exportSchema = false)
public abstract class LimiteSendTypeDatabase extends RoomDatabase {

    public abstract LimiteSendTypeDao getDao();

    public static final String DB_NAME = "sendTypeData.db";
    public static volatile LimiteSendTypeDatabase INSTANCE;

    public static LimiteSendTypeDatabase buildDatabase(final Context appContext) {
       return  Room.databaseBuilder(appContext, LimiteSendTypeDatabase.class, DB_NAME)
               .allowMainThreadQueries()
               .build();
    }

    // Double-checked locking: the volatile read skips the lock once INSTANCE is set, and the check
    // inside the lock stops two threads from both building it. Using the application context keeps
    // the singleton from holding a shorter-lived context.
    public static LimiteSendTypeDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (LimiteSendTypeDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


}
