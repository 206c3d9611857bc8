package utils;

import android.content.res.Resources;

/** Sizes of the page indicator in pixels of this screen. */
public class Dimens {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
