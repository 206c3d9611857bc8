package logging;

import android.util.Log;

import app.apm.ApmConfig;

/**
 * The network monitor's trace lines; written to logcat only when the monitor runs in debug mode.
 */
public final class ApmLogger {
    public static final String TAG = "APM";

    private ApmLogger() {
    }

    public static void log(String msg) {
        if (ApmConfig.isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
