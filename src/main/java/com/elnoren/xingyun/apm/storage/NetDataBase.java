/*
 * Room database with only the NetModel table at version 1, opened once per process through a
 * lazily built singleton.
 */
package com.elnoren.xingyun.apm.storage;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import apm.monitor.dao.MonitorNetDao;

import com.elnoren.xingyun.apm.storage.model.NetModel;

@Database(
        entities = {NetModel.class},
        version = 1,
        exportSchema = false
)
public abstract class NetDataBase extends RoomDatabase {
    public static final String DATABASE_NAME = "apm_net";
    public static volatile NetDataBase INSTANCE;

    public abstract MonitorNetDao getNetDao();

    public static NetDataBase getInstance(final Context context) {

        // Double-checked locking on the volatile INSTANCE. Only the first call uses the context,
        // and it is reduced to the application context so the singleton never holds a
        // shorter-lived one.
        if (INSTANCE == null) {
            synchronized (NetDataBase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public static NetDataBase buildDatabase(final Context appContext) {
        // Room finds the NetDataBase_Impl subclass by name and stores the data in the file
        // apm_net. No migrations are added.
        return Room.databaseBuilder(appContext, NetDataBase.class, DATABASE_NAME)
                .build();
    }
}
