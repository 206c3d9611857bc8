/*
 * A single shared counter that ticks on the main thread. start posts tickRunnable, which
 * increments counter, passes it to the listener and reposts itself one second later until stop
 * removes it. A listener must be set before start, because run calls it directly. stop clears the
 * listener but leaves counter at its last value, so a later start goes on from there.
 */
package com.elnoren.study.screencast;

import android.os.Handler;
import android.os.Looper;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 投屏计时器，每秒回调一次计数
 * */
public class ScreenCastTimer {
    public static ScreenCastTimer instance;

    public Handler handler = new Handler(Looper.getMainLooper());
    public int counter = 0;

    public TickListener listener;

    public Runnable tickRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // The first tick runs at once and reports 1, then 2 a second later, and so on.
            counter++;
            listener.onTick(counter);
            handler.postDelayed(this, 1000);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    public static ScreenCastTimer getInstance() {
        if (instance == null) {
            synchronized (ScreenCastTimer.class) {
                if (instance == null) {
                    instance = new ScreenCastTimer();
                }
            }
        }
        return instance;
    }

    public TickListener getListener() {
        return listener;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {
        void onTick(int counter);
    }

    /**
     * Calling start twice without stop queues two chains, so counter then advances twice per
     * second.
     */
    public void start() {
        handler.post(tickRunnable);
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
        listener=null;
    }
}
