/*
 * Declares the Room database over the two entity tables and hands out their DAOs. getInstance
 * keeps a single shared instance per process using double-checked locking. The database is built
 * once, from the application context, under the name course_schedule.db.
 */
package com.elnoren.mobile.courseschedule.datarepository;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.courseschedule.bean.ScheduleInfo;
import com.elnoren.mobile.courseschedule.bean.WeekInfo;

import app.schedule.db.ScheduleDao;
import app.schedule.db.WeekDao;

@Database(entities = {ScheduleInfo.class, WeekInfo.class}, version = 1, exportSchema = false)
public abstract class ScheduleDataBase extends RoomDatabase {
    public static final String DATABASE_NAME = "course_schedule.db";
    // volatile makes a fully built instance visible to other threads that read it outside the
    // lock.
    public static volatile ScheduleDataBase INSTANCE;
    public abstract ScheduleDao scheduleInfoDao();
    public abstract WeekDao weekInfoDao();
    // The outer check skips locking once the instance exists. The inner check stops two threads
    // that both saw null from building two databases. The application context keeps the instance
    // from holding a shorter-lived context.
    public static ScheduleDataBase getInstance(final Context context){
        if (INSTANCE == null) {
            synchronized (ScheduleDataBase. class) {
                if (INSTANCE== null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    // Each call builds a new database object, bypassing the shared instance.
    // allowMainThreadQueries lets DAO calls run on the UI thread without Room rejecting them.
    public static ScheduleDataBase buildDatabase(final Context appContext) {
        return Room.databaseBuilder(appContext, ScheduleDataBase. class,
                DATABASE_NAME)
                .allowMainThreadQueries()
                .build();
    }
}
