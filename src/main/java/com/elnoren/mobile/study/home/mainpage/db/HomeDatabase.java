/*
 * Declares the Room database with the single PraiseItem table at schema version 1 and hands out
 * one shared instance through getInstance, so every caller works on the same database object.
 */
package com.elnoren.mobile.study.home.mainpage.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.praise.dao.PraiseDao;

import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;

@Database(entities = {PraiseItem.class}, version = 1, exportSchema = false)
public abstract class HomeDatabase extends RoomDatabase {

    // Volatile, so a thread that skips the lock in getInstance still sees a fully published
    // instance.
    public static volatile HomeDatabase INSTANCE;
    public static final String DATABASE_NAME = "db-home";

    public abstract PraiseDao getPraiseDao();

    // Builds a new database on each call, with no migrations configured on the builder.
    public static HomeDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context, HomeDatabase.class, DATABASE_NAME)
                .build();
    }

    // Only the first successful call's context is used; later contexts are ignored.
    public static HomeDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (HomeDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context);
                }
            }
        }
        return INSTANCE;
    }
}
