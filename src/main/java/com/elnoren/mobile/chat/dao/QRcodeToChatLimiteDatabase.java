package com.elnoren.mobile.chat.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.chat.bean.QRcodeToChatLimiteEntity;

import app.chat.limit.QRcodeToChatLimiteDao;

/**
 * Version 1 with no migrations; changing QRcodeToChatLimiteEntity without raising the version makes Room's
 * schema check fail on open.
 */
@Database(entities = {QRcodeToChatLimiteEntity.class}, version = 1, exportSchema = false)
public abstract class QRcodeToChatLimiteDatabase extends RoomDatabase {

    public abstract QRcodeToChatLimiteDao getDao();

    public static final String DB_NAME = "qrcodeToChatLimite.db";
    public static volatile QRcodeToChatLimiteDatabase INSTANCE;

    // Main-thread queries are allowed, so DAO calls do not throw when made on the UI thread.
    public static QRcodeToChatLimiteDatabase buildDatabase(final Context appContext) {
       return  Room.databaseBuilder(appContext, QRcodeToChatLimiteDatabase.class, DB_NAME)
               .allowMainThreadQueries()
               .build();
    }

    // Double-checked locking on the volatile INSTANCE builds the database once; the application
    // context is used so no Activity is held.
    public static QRcodeToChatLimiteDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (QRcodeToChatLimiteDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }


}
