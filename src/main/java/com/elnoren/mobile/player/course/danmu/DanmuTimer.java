/*
 * Runs a repeating tick and delivers each tick to a listener on the handler's thread. start or
 * schedule creates a Timer only when none is running, so cancel must be called before a new period
 * takes effect.
 */
package com.elnoren.mobile.player.course.danmu;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

public class DanmuTimer {

    public Timer timer;
    public TickTask timerTask;
    /**
     * Bound to the looper of the thread that creates the instance, which is where onTick runs.
     */
    public Handler handler = new Handler();
    public TickListener listener;


    public static DanmuTimer instance;

    public ScheduledExecutorService executor;

    public static DanmuTimer getInstance() {
        if (instance == null) {
            instance = new DanmuTimer();
        }
        return instance;
    }

    /**
     * Clears both fields so schedule can create a fresh Timer; a cancelled Timer cannot be reused.
     */
    public void cancel() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void start(long period) {
        schedule(1500, period);
    }

    public void schedule(long delay, long step) {
        // A zero or negative step, or an existing timer, makes the call a no-op.
        if (step > 0 && timer == null) {
            timer = new Timer();
            timerTask = new TickTask();
            timer.schedule(timerTask, delay, step);
        }
    }

    public void setListener(TickListener onTimerListener) {
        this.listener = onTimerListener;
    }

    /**
     * Runs on the Timer's background thread and only posts; the listener is read when the posted
     * runnable runs, so it can be swapped or cleared between ticks.
     */
    public class TickTask extends TimerTask {
        private TickTask() {
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTick();
                    }
                }
            });
        }
    }

    public interface TickListener {
        void onTick();
    }
}
