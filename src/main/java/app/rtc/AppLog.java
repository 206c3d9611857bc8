/*
 * Static shortcuts that pass a tag and a message to Logger2.log at the matching Android priority;
 * the parameter named pkg carries the message text.
 */
package app.rtc;

import android.util.Log;

import util.log.Logger2;

public class AppLog {

    public static void debug(String TAG, String pkg) {
        Logger2.log(Log.DEBUG, TAG, pkg);
    }

    public static void error(String TAG, String pkg) {
        Logger2.log(Log.ERROR, TAG, pkg);
    }

    public static void info(String TAG, String pkg) {
        Logger2.log(Log.INFO, TAG, pkg);
    }

    public static void warn(String TAG, String pkg) {
        Logger2.log(Log.WARN, TAG, pkg);
    }
}
