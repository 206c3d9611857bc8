/*
 * Shared repeating timer like CollectTimer, except that the first tick comes at once after start.
 * The Timer thread only posts to a Handler created with the singleton on the thread that first
 * called getInstance, where the current callback, if any, gets onTick. Callers set the callback,
 * start with a positive period, then stop and clearCallback when done; a second start while
 * running is ignored.
 */
package com.elnoren.mobile.exam.collect;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTimer {
    public static PeriodicTimer instance;
    private Timer timer;
    private PeriodicTask task;

    private Handler handler = new Handler();

    public interface PeriodicCallback {
        void onTick();
    }

    private PeriodicCallback callback;

    public static PeriodicTimer getInstance() {
        if (instance == null) {
            instance = new PeriodicTimer();
        }
        return instance;
    }

    private class PeriodicTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null){
                        callback.onTick();
                    }
                }
            });
        }
    }

    public void start(long period){
        if (period > 0 && timer == null){
            timer = new Timer();
            task = new PeriodicTask();
            timer.schedule(task,0, period);
        }
    }

    public void stop(){
        if (task != null){
            task.cancel();
            task = null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public void clearCallback() {
        // Only the callback is dropped; a running timer keeps posting ticks that do nothing until
        // stop.
        if (callback != null){
            callback = null;
        }
    }

    public PeriodicCallback getCallback() {
        return callback;
    }

    public void setCallback(PeriodicCallback onTimerListener) {
        callback = onTimerListener;
    }

}
