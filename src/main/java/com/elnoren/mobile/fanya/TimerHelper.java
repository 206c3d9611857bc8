/*
 * Counts elapsed seconds on the main thread and hands each new count to a single listener once per
 * second, from start until stop, through one shared instance.
 */
package com.elnoren.mobile.fanya;

import android.os.Handler;
import android.os.Looper;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class TimerHelper {
    private TimerListener timerListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int seconds = 0;

    private Runnable tickTask = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // seconds is never reset, so after stop and a new start the count continues from its
            // last value.
            seconds++;
            // A listener must be set before start, because it is called here without a null check.
            timerListener.onTick(seconds);
            handler.postDelayed(this, 1000);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    private static TimerHelper instance;
    public static TimerHelper getInstance() {
        if (instance == null) {
            synchronized (TimerHelper.class) {
                if (instance == null) {
                    instance = new TimerHelper();
                }
            }
        }
        return instance;
    }

    public interface TimerListener {
        void onTick(int seconds);
    }

    public TimerListener getTimerListener() {
        return timerListener;
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    public void start() {
        // Each call posts another self-rescheduling chain, so two starts tick twice per second;
        // stop removes all pending posts of this runnable.
        handler.post(tickTask);
    }

    public void stop() {
        handler.removeCallbacks(tickTask);
    }
}
