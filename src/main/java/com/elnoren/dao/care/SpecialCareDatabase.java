/*
 * Room database for SpecialCareInfo rows, kept as one process-wide instance per account puid.
 * getInstance reads the current account's puid on each call. When that puid differs from the one
 * the cached instance was built for, it opens a separate database file named message-special-care_
 * plus the puid and caches that one instead.
 */
package com.elnoren.dao.care;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.core.ContextHelper;
import com.elnoren.study.account.AccountManager;

import app.care.SpecialCareDao;

@Database(entities = {SpecialCareInfo.class}, version = 1, exportSchema = false)
public abstract class SpecialCareDatabase extends RoomDatabase {

    public static String currentPuid;
    public static final String BASE_DB_NAME = "message-special-care";
    public abstract SpecialCareDao getCareDao();

    // Falls back to ContextHelper's context when context is null. allowMainThreadQueries lets DAO
    // calls run on the UI thread instead of Room rejecting them.
    public static SpecialCareDatabase createDatabase(Context context, String DATABASE_NAME) {
        return Room
                .databaseBuilder(context == null ? ContextHelper.getContext() : context, SpecialCareDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public static SpecialCareDatabase instance;

    public static SpecialCareDatabase getInstance(Context context) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Checked once without the lock as a fast path and again inside it, so threads racing on
        // an account switch do not each build a database.
        if (instance == null || !TextUtils.equals(currentPuid, puid)) {
            synchronized (SpecialCareDatabase.class) {
                // The account puid is read on every call. The instance is rebuilt when the puid
                // differs from the one it was created for.
                if (instance == null || !TextUtils.equals(currentPuid, puid)){
                    instance = createDatabase(context, BASE_DB_NAME + "_" + puid);
                    currentPuid = puid;
                }
            }
        }
        return instance;
    }
}
