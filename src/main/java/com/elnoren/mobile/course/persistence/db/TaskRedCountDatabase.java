package com.elnoren.mobile.course.persistence.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.course.persistence.db.dao.TaskRedCountDao;

/**
 * Version 1 with no migrations; changing TaskRedCount's columns breaks opening existing files.
 */
@Database(entities = {TaskRedCount.class}, version = 1, exportSchema = false)
public abstract class TaskRedCountDatabase extends RoomDatabase {

    // Separate file from the ClazzCache database, so the two cannot share a transaction.
    public static final String databaseName = "db-course-task-red-count";

    public static TaskRedCountDatabase instance;

    /**
     * Returns the instance of this database
     */
    public static TaskRedCountDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (TaskRedCountDatabase.class) {
                if (instance == null) {
                    instance = createDatabase(context);
                }
            }
        }
        return instance;
    }


    public static TaskRedCountDatabase createDatabase(Context context) {
        // Main-thread queries are permitted, so DAO calls from the UI thread block it rather than
        // throw.
        return Room.databaseBuilder(context, TaskRedCountDatabase.class, databaseName)
                .allowMainThreadQueries().build();
    }


    public abstract TaskRedCountDao getTaskRedCountDao();
}
