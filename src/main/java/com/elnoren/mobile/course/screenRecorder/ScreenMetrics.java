/*
 * Holds the default display's pixel size and density in static fields for the screen recorder. The
 * values stay 0 until init runs, and width and height are capped at 1080 and 1920.
 */
package com.elnoren.mobile.course.screenRecorder;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensity;

    public static int getScreenDensity() {
        return screenDensity;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void init(Activity activity) {
        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        // Each axis is capped on its own: 1440x2560 becomes 1080x1920, 720x1280 stays as it is,
        // and 1440x2960 also becomes 1080x1920, which changes the aspect ratio.
        screenWidth = Math.min(metrics.widthPixels, 1080);
        screenHeight = Math.min(metrics.heightPixels, 1920);
        screenDensity = metrics.densityDpi;
    }
}
