/*
 * Declares a version-1 Room database over the MessageLimiteEntity entity, stored in the file
 * messageLimite.db. getInstance hands out one shared instance.
 */
package com.elnoren.mobile.chat.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.chat.bean.MessageLimiteEntity;

import app.chat.limit.MessageLimiteDao;

@Database(entities = {MessageLimiteEntity.class}, version = 1, exportSchema = false)
public abstract class MessageLimiteDatabase extends RoomDatabase {

    public abstract MessageLimiteDao getDao();

    public static final String DB_NAME = "messageLimite.db";
    public static volatile MessageLimiteDatabase INSTANCE;

    public static MessageLimiteDatabase buildDatabase(final Context appContext) {
       return  Room.databaseBuilder(appContext, MessageLimiteDatabase.class, DB_NAME)
               .allowMainThreadQueries()
               .build();
    }

    // Double-checked locking: the volatile read skips the lock once INSTANCE is set, and the check
    // inside the lock stops two threads from both building it. Using the application context keeps
    // the singleton from holding a shorter-lived context.
    public static MessageLimiteDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (MessageLimiteDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


}
