package util;

import android.app.Activity;
import android.content.res.Configuration;

import app.gallery.MediaUtils;

/**
 * Play-position text for the video players and whether the player's screen is in landscape.
 */
public class TimeFormatUtils {

    /** Milliseconds as mm:ss, or h:mm:ss from an hour on (the gallery's duration text). */
    public static String stringForTime(int timeMs) {
        return MediaUtils.formatDuration(timeMs);
    }

    public static boolean isLandscape(Activity activity) {
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
