package app.reader.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Ticks on the main thread while the book is open (every minute from start until stop); each tick
 * posts true so the reading window applies its brightness setting again.
 */
public class ReaderTimer {
    public static final long INTERVAL_MS = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MutableLiveData<Boolean> changed = new MutableLiveData<>();
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            changed.setValue(Boolean.TRUE);
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public LiveData<Boolean> getChanged() {
        return changed;
    }
}
