/*
 * Repeating tick source for the player, shared through a lazily created instance. start schedules
 * a task at a fixed rate on a single background thread. Each run posts to the Handler, so onTick
 * runs on the Handler's thread. stop cancels the task and shuts the executor down, clearing both
 * so that a later start can schedule again.
 */
package com.elnoren.mobile.player;

import android.os.Handler;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 播放器定时器
 */

public class PlayerTimer {

    public static PlayerTimer instance;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that first
     * constructs PlayerTimer.
     */
    public Handler handler = new Handler();
    public TimerTickTask timerTask;
    public ScheduledExecutorService executor;
    public PlayerTimer.TimerListener listener;


    public static PlayerTimer getInstance() {
        if (instance == null)
            instance = new PlayerTimer();
        return instance;
    }


    public void stop() {
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (null != executor) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * 开始timer
     */
    public void start(long period) {
        start(0, period);
    }

    /**
     * * 开始timer
     *
     * @param delay  开始执行定时器的延迟时间
     * @param period 间隔多少毫秒
     */
    public void start(long delay, long period) {
        // A start call while the timer is running, or a period of 0 or less, is ignored; call stop
        // first to change the period.
        if (period > 0 && executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
            timerTask = new TimerTickTask();
            executor.scheduleAtFixedRate(timerTask, delay, period, TimeUnit.MILLISECONDS);
        }

    }

    public class TimerTickTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read on every tick, so it can be swapped or cleared while
                    // the timer runs.
                    if (listener != null) {
                        listener.onTick();
                    }
                }
            });
        }
    }

    public void setListener(TimerListener onTimerListener) {
        this.listener = onTimerListener;
    }

    public interface TimerListener {
        void onTick();
    }
}
