package com.elnoren.reader.statistics;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Reading-time ticker of the book screens: while started it calls the bound screen back every
 * minute (on the main thread), so the screen can report that the book is still being read.
 */
public class StatisticsTimer {
    public static final long INTERVAL_MS = 60 * 1000L;
    public static final StatisticsTimer instance = new StatisticsTimer();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public TickCallback callback;
    public boolean running;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (callback != null) callback.onTick();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static StatisticsTimer getInstance() {
        return instance;
    }

    /** The screen that gets the ticks, until it is destroyed. */
    public void bind(LifecycleOwner owner, TickCallback callback) {
        this.callback = callback;
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner source) {
                if (StatisticsTimer.this.callback == callback) {
                    stop();
                    StatisticsTimer.this.callback = null;
                }
            }
        });
    }

    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public interface TickCallback {
        void onTick();
    }
}
