/*
 * Runs all registered migrations on a background job and publishes overall progress as a
 * rounded-up percentage through a static LiveData. A bound client gets DataMigrationBinder, which
 * exposes that LiveData and starts a run. A run takes the semaphore, calls
 * MigrationManager.migrate, then walks each task's migrations in order, applying those whose
 * version the task has not reached and counting skipped ones as done. A failure inside a task ends
 * that task only: its remaining steps are counted and the next task continues.
 */
package com.elnoren.mobile.datamigration;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import data.migration.MigrationManager;
import data.migration.Migration;
import data.migration.MigrationTask;

import task.BackgroundWork;
import task.JobFactory;

public class DataMigrationService extends Service {

    /**
     * Static with one permit, so at most one run across service instances holds it at a time. An
     * interrupt while waiting skips the whole run.
     */
    public static final Semaphore semaphore = new Semaphore(1);
    public DataMigrationBinder binder = new DataMigrationBinder();
    /**
     * Static, so every binder shares it. postValue lets the worker thread write it, and delivery
     * happens on the main thread.
     */
    public static MediatorLiveData<Integer> progressLiveData = new MediatorLiveData<>();

    public class DataMigrationBinder extends Binder {
        public void startMigration() {
            startMigrationTask();
        }

        public LiveData<Integer> getProgress() {
            return progressLiveData;
        }
    }

    public final void startMigrationTask() {
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    semaphore.acquire();
                    MigrationManager.migrate(getApplicationContext());

                    List<MigrationTask> tasks = new ArrayList<>();
                    // The loops iterate this copy rather than MigrationManager.migrations itself.
                    tasks.addAll(MigrationManager.migrations);
                    // count is the number of Migration steps across all tasks and is the
                    // denominator for every percent.
                    int count = 0;
                    for (MigrationTask task : tasks) {
                        count += task.getMigrations().size();
                    }
                    int progress = 0;
                    for (MigrationTask task : tasks) {
                        List<Migration> migrationList = task.getMigrations();
                        int i = 0;
                        try {
                            for (; i < migrationList.size(); i++) {
                                // Incremented before the step runs, so if this iteration throws,
                                // progress already includes step i.
                                progress++;
                                Migration migration = migrationList.get(i);
                                if (!task.isVersionReached(getApplicationContext(), migration.version)) {
                                    migration.migrate(task);
                                }
                                progressLiveData.postValue(calculatePercent(progress, count));
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // count the remaining steps of the failed task as done
                            int total = migrationList.size();
                            // Example: a task of 5 steps failing at i = 2 had added 3, so progress
                            // - 3 + 5 leaves it as if all 5 were done.
                            progress = progress - i - 1 + total;
                            progressLiveData.postValue(calculatePercent(progress, count));
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).execute();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Rounds up: with 3 steps in all, the first gives ceil(33.3) = 34, and the last gives exactly
     * 100. It is called only after a step was counted, so total is at least 1.
     */
    public final int calculatePercent(int progress, int total) {
        return (int) Math.ceil(progress / (float) total * 100);
    }
}
