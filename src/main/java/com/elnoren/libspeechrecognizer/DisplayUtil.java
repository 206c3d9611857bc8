/*
 * Converts between dp, sp and px and reports screen size and density, all read from one
 * DisplayMetrics that is cached in a static field on first use. Each method calls
 * getDisplayMetrics before it reads displayMetrics, so the first Context passed decides the
 * metrics that every later call uses.
 */
package com.elnoren.libspeechrecognizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * Once set, this class never refreshes or clears it.
     */
    public static DisplayMetrics displayMetrics;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    /**
     * @param dp
     * @return int
     * @description 将dp转换成px
     */
    public static int dpToPx(Context context, float dp) {
        // Without a Context the value is returned unscaled, only truncated to int.
        if (context == null) {
            return (int) dp;
        } else {
            getDisplayMetrics(context);
            // Adding 0.5 rounds positive values to the nearest int: 10 dp at density 2.75 gives
            // 27.5 + 0.5, which becomes 28.
            return (int) (dp * displayMetrics.density + 0.5f);
        }
    }

    /**
     * @param px
     * @return int
     * @description 将px转换成dp
     */
    public static int pxToDp(Context context, int px) {
        if (context == null) {
            return px;
        } else {
            getDisplayMetrics(context);
            // For example, 100 px at density 2.75 gives 36.36 + 0.5, which truncates to 36.
            return (int) (px / displayMetrics.density + 0.5f);
        }
    }

    /**
     * @param sp
     * @return int
     * @description 将sp转换成px
     */
    public static int spToPx(Context context, float sp) {
        if (context == null) {
            return (int) sp;
        } else {
            getDisplayMetrics(context);
            // scaledDensity also carries the user's font-size setting, so sp results can differ
            // from dp.
            return (int) (sp * displayMetrics.scaledDensity + 0.5f);
        }
    }

    /**
     * @param px
     * @return int
     * @description 将px转换成sp
     */
    public static int pxToSp(Context context, float px) {
        if (context == null) {
            return (int) px;
        } else {
            getDisplayMetrics(context);
            return (int) (px / displayMetrics.scaledDensity + 0.5f);
        }
    }

    /**
     * @description 获取屏幕的宽度(px)
     */
    public static int getScreenWidthPx(Context context) {
        getDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    /**
     * @description 获取屏幕高度(px)
     */
    public static int getScreenHeightPx(Context context) {
        getDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    /**
     * @description 获取屏幕的宽度(dp)
     */
    public static int getScreenWidthDp(Context context) {
        getDisplayMetrics(context);
        // Uses density, so this matches getScreenHeightDp's scale on the same screen.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * @description 获取屏幕高度(dp)
     */
    public static int getScreenHeightDp(Context context) {
        getDisplayMetrics(context);
        // Truncates rather than rounds, unlike dpToPx.
        return (int) (displayMetrics.heightPixels / displayMetrics.density);
    }

    /**
     * @description 获取屏幕密度
     */
    public static float getDensity(Context context) {
        getDisplayMetrics(context);
        return displayMetrics.density;
    }

    /**
     * The cast needs an Activity context. The result is the top of the window's visible frame.
     */
    public static int getStatusBarHeight(Context context) {
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }
}
