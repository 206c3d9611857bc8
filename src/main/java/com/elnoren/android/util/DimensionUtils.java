/*
 * Static helpers convert between dp, sp and pixels and read the screen size from the display
 * metrics of the given context's resources. Each call reads the metrics afresh, so results follow
 * that context's current configuration.
 */
package com.elnoren.android.util;

import android.content.Context;

import androidx.annotation.NonNull;

public class DimensionUtils {

    /**
     * Converts a dp value to pixels.
     *
     * @param dp dp value to convert to pixel value
     */
    public static float dpToPx(@NonNull Context context, float dp) {
        // Density is pixels per dp, so 16 dp at a density of 2.75 gives 44 px, and the fraction is
        // kept.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(@NonNull Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxToSp(@NonNull Context context, int px) {
        // scaledDensity also folds in the user's font scale, so sp results differ from dp results
        // whenever that scale is not 1.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float spToPx(@NonNull Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** dpToPx under the name some callers use. */
    public static float dp2px(@NonNull Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** pxToDp under the name some callers use. */
    public static float px2dp(@NonNull Context context, int px) {
        return pxToDp(context, px);
    }

    public static int dipToPx(@NonNull Context context, int dp) {
        // The cast truncates toward zero: 10 dp at density 2.75 is 27.5 px and returns 27.
        return (int) dpToPx(context, dp);
    }

    public static int getScreenWidthPx(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        return ScreenUtil.getStatusBarHeight(context);
    }
}
