/*
 * Writes debug, error and info messages to the Android log under one shared tag. Each call writes
 * only while ApmConfig reports debug mode, and does nothing otherwise.
 */
package app.apm2;

import android.util.Log;

import app.apm.ApmConfig;

public class CxapmLog {
    public static final String TAG = "cxapm::";

    public static void debug(String msg) {
        if (ApmConfig.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (ApmConfig.isDebug()) {
            Log.e(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (ApmConfig.isDebug()) {
            Log.i(TAG, msg);
        }
    }
}
