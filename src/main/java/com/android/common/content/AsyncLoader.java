/*
 * Runs one load per execute call on a cached thread pool that every loader shares, and hands each
 * result back through one main-looper handler; the running flag spans from submission until just
 * before onPostExecute.
 */
package com.android.common.content;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background load: onPreExecute decides on the calling thread whether it runs, doInBackground runs
 * on a worker, onPostExecute gets the result on the main thread.
 */
public abstract class AsyncLoader<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Volatile because execute sets it on the caller's thread while the main thread clears it.
     */
    private volatile boolean running;

    public boolean onPreExecute() {
        return true;
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public boolean isRunning() {
        return running;
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        if (!onPreExecute()) {
            return;
        }
        running = true;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, nothing is posted and running stays true.
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, so isRunning already reads false inside onPostExecute.
                        running = false;
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
