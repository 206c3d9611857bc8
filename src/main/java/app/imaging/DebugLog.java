package app.imaging;

import android.util.Log;

import com.kbeanie.multipicker.core.b_2;

public class DebugLog {

    public static void logDebug(String tag, String message) {
        // Output depends only on b_2.j; when it is false, nothing is logged.
        if (b_2.j) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (b_2.j) {
            Log.e(tag, message);
        }
    }
}
