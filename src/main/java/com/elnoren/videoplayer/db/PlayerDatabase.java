/*
 * Room database with a single PlayerRecord table, reached through one process-wide instance. The
 * instance is built on first use with double-checked locking, so concurrent first callers share
 * one build.
 */
package com.elnoren.videoplayer.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {PlayerRecord.class}, version = 1, exportSchema = false)
public abstract class PlayerDatabase extends RoomDatabase {

    public static final String DB_NAME = "db-video.db";

    public static PlayerDatabase instance;

    public abstract PlayerRecordDao getRecordDao();

    public static PlayerDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayerDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    //允许在主线程查询
    public static PlayerDatabase buildDatabase(Context context) {
        // allowMainThreadQueries stops Room from rejecting DAO calls made on the main thread.
        return Room.databaseBuilder(context,
                PlayerDatabase.class, DB_NAME)
                .allowMainThreadQueries()
                .build();
    }

}
