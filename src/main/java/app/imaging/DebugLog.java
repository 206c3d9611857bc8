package app.imaging;

import android.util.Log;

import com.kbeanie.multipicker.core.PickerManager;

public class DebugLog {

    public static void logDebug(String tag, String message) {
        // Output depends only on PickerManager.debugglable; when it is false, nothing is logged.
        if (PickerManager.debugglable) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (PickerManager.debugglable) {
            Log.e(tag, message);
        }
    }
}
