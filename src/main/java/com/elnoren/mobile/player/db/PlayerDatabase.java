/*
 * Room database with a single entity, CoursePlayRecord, at schema version 1, exported schema off.
 * getInstance shares one lazily built instance per process, and getDao gives access to the play
 * records.
 */
package com.elnoren.mobile.player.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;

import pe.CoursePlayRecordDao;

@Database(
        entities = {CoursePlayRecord.class},
        version = 1, exportSchema = false
)
public abstract class PlayerDatabase extends RoomDatabase {
    public static final String DATABASE_NAME = "db-player.db";
    public static volatile PlayerDatabase instance;

    // Double-checked lazy singleton; instance is volatile, and the first caller's context is
    // kept for the database's lifetime.
    public static PlayerDatabase getInstance(Context context) {
        if(instance==null){
            synchronized (PlayerDatabase.class) {
                if(instance==null){
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    public static PlayerDatabase buildDatabase(Context context) {
        // allowMainThreadQueries turns off Room's main-thread check for every query on this
        // database, including clearAllTables.
        return Room
                .databaseBuilder(context,PlayerDatabase.class,DATABASE_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public abstract CoursePlayRecordDao getDao();
}
