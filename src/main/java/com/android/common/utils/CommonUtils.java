/*
 * Keeps one shared last-click time for the keyless checks and a separate one for each key, taken
 * from elapsedRealtime so wall-clock changes don't matter.
 */
package com.android.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Guards against repeated taps: a click counts as fast when it comes within the interval of the last one. */
public class CommonUtils {
    public static final long DEFAULT_INTERVAL = 500L;
    private static long lastClickTime;
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // Zero means no click yet; a fast click leaves the stamp alone, so taps 400 ms apart at
        // the 500 ms default give false, true, false.
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick(String key) {
        return isFastClick(key, DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(String key, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(key);
        if (last != null && now - last < interval) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }
}
