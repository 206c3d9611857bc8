package util;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Play-position text for the video players and whether the player's screen is in landscape.
 */
public class TimeFormatUtils {

    /** Milliseconds as mm:ss, or h:mm:ss from an hour on; negative times count as 0. */
    public static String stringForTime(int timeMs) {
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static boolean isLandscape(Activity activity) {
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
