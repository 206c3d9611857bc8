/*
 * Writes a display cutout mode straight onto window layout parameters.
 */
package com.elnoren.android.app;

import android.view.WindowManager;

public final class WindowCutoutHelper {

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
