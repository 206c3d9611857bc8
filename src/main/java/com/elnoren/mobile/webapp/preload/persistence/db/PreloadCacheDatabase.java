/*
 * Declares the Room database of PreloadNote rows at version 1 and hands out one shared instance,
 * built lazily on first use.
 */
package com.elnoren.mobile.webapp.preload.persistence.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;

import app.persistence.preload.PreloadNoteDao;

/**
 * The preload cache: notes fetched ahead of opening them (PreloadCache reads and writes it off the main thread).
 */
@Database(entities = {PreloadNote.class}, version = 1, exportSchema = false)
public abstract class PreloadCacheDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "db-preload-cache";

    public static volatile PreloadCacheDatabase instance;

    public static PreloadCacheDatabase getInstance(final Context context) {
        // Double-checked locking on the volatile field builds the database once even when threads
        // race; the application context keeps it from holding an activity.
        if (instance == null) {
            synchronized (PreloadCacheDatabase.class) {
                if (instance == null) {
                    // fallbackToDestructiveMigration drops and recreates tables when the version
                    // changes with no migration, so cached notes are lost rather than the open
                    // failing.
                    instance = Room.databaseBuilder(context.getApplicationContext(), PreloadCacheDatabase.class, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract PreloadNoteDao getPreloadNoteDao();
}
