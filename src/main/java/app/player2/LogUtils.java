package app.player2;

import com.elnoren.android.log.LogFacade;

/** Trace lines of the video player's UI states. */
public class LogUtils {

    public static final String TAG = "VideoPlayer";

    public static void log(String message) {
        LogFacade.createWriter().d(TAG, message);
    }
}
