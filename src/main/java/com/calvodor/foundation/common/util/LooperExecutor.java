package com.calvodor.foundation.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A thread with a looper that runs tasks one after another, in the order given. execute runs the
 * task at once when called on this thread and posts it otherwise; asyExecute always posts it.
 */
public class LooperExecutor extends Thread {

    public final CountDownLatch started = new CountDownLatch(1);
    public Handler handler;
    public boolean running;

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        started.countDown();
        Looper.loop();
    }

    /** Starts the thread once and waits until it takes tasks. */
    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void execute(Runnable runnable) {
        if (Thread.currentThread() == this) {
            runnable.run();
        } else {
            asyExecute(runnable);
        }
    }

    public void asyExecute(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
