/*
 * Holds one shared timer that calls a callback repeatedly, with a 1.5 second first delay when
 * started through start. Ticks fire on the Timer's background thread and are posted to a Handler
 * bound to the looper of the thread that first called getInstance, so onTick runs there. The
 * callback is read at each tick, so it can be swapped or set to null while running.
 */
package com.elnoren.mobile.exam.collect;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CollectTimer {
    public static CollectTimer instance;
    private Timer timer;
    private TickTask task;

    private Handler handler = new Handler();

    public interface CollectCallback {
        void onTick();
    }

    private CollectCallback callback;

    public static CollectTimer getInstance() {
        if (instance == null) {
            instance = new CollectTimer();
        }
        return instance;
    }

    private class TickTask extends TimerTask {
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
        schedule(1500, period);
    }

    public void schedule(long delay, long period){
        // Ignores non-positive periods and calls made while running, so stop must come first to
        // change the period.
        if (period > 0 && timer == null){
            timer = new Timer();
            task = new TickTask();
            timer.schedule(task, delay,period);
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

    public CollectCallback getCallback() {
        return callback;
    }

    public void setCallback(CollectCallback callBack) {
        callback = callBack;
    }
}
