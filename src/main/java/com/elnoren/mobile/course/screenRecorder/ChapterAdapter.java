package com.elnoren.mobile.course.screenRecorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * The recording's clock: from start to stop it tells its listener, once a second on the main
 * thread, the time recorded in milliseconds and as text (mm:ss, or h:mm:ss past an hour).
 */
public class ChapterAdapter {

    public interface TickListener {
        void onTick(long timestamp, String text);
    }

    public Handler handler = new Handler(Looper.getMainLooper());
    public TickListener listener;
    public long startTime;

    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (listener != null) {
                listener.onTick(elapsed, format(elapsed));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public void setTickListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public static String format(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
