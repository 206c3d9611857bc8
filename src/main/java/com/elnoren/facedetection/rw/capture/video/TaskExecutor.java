/*
 * Wraps a single-thread ExecutorService used for the capture loop, together with a main-thread
 * Handler that is created lazily the first time work is posted.
 */
package com.elnoren.facedetection.rw.capture.video;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    public ExecutorService executor;

    public Handler mainHandler;

    public TaskExecutor() {
        // With one thread, submitted tasks run one at a time in submission order.
        this(Executors.newSingleThreadExecutor());
    }

    public TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones; after that isExecutorRunning
     * is false and a new instance is needed.
     */
    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    public void cancelMainHandlerTasks() {
        // Does nothing until a post method has created the handler.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public void release() {
        shutdownExecutor();
        cancelMainHandlerTasks();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }


    public synchronized boolean isExecutorRunning() {
        return executor != null && !executor.isShutdown();
    }


    public void postToMainThread(Runnable runnable) {
        if (mainHandler == null) {
            // Creation locks on the class, so handler setup is serialized across all instances.
            synchronized (TaskExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    public void postToMainThreadDelayed(Runnable runnable, long delay) {
        if (mainHandler == null) {
            synchronized (TaskExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.postDelayed(runnable,delay);
    }
}
