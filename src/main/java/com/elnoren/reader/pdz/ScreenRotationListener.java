/*
 * Turns device rotation angles from the orientation sensor into requested activity orientations,
 * but only while the system auto-rotate setting is on. Each sensor update reads the setting, maps
 * the angle to portrait, landscape or reverse landscape, and when that differs from the activity's
 * requested orientation it sets the new one and calls rotateListener. The rotate listener must be
 * set before the sensor listener is enabled, because it is called without a null check.
 */
package com.elnoren.reader.pdz;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

import android.app.Activity;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class ScreenRotationListener extends OrientationEventListener {

    public Activity activity;
    public OnScreenRotateListener rotateListener;

    public ScreenRotationListener(Activity context) {
        super(context);
        this.activity = context;
    }

    /**
     * Reads the system accelerometer-rotation setting on every call. A value of 1 means enabled,
     * and a missing setting counts as disabled.
     */
    public final boolean isAutoRotateEnabled() {
        boolean bEnable = false;
        try {
            if (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                bEnable = true;
            } else {
                bEnable = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            // 未找到设置时视为未开启自动旋转
        }
        return bEnable;
    }

    public void setRotateListener(OnScreenRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public interface OnScreenRotateListener {
        void onScreenRotated(int newOrientation);
    }

    @Override
    public void onOrientationChanged(int rotation) {
        // With auto-rotate off, sensor updates are ignored and the activity keeps its current
        // orientation.
        if (!isAutoRotateEnabled()) return;

        int nowOrientation = activity.getRequestedOrientation();

        // ORIENTATION_UNKNOWN is reported when the device is lying flat or the angle cannot be
        // determined.
        if (rotation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Angles 0 to 44 and 316 to 359 count as portrait, 226 to 314 as landscape, and 46 to 134
        // as reverse landscape. The angles 45, 135 to 225 and exactly 315 change nothing. For
        // example, 270 requests landscape unless landscape is already requested.
        if (rotation >= 0 && rotation < 45 || rotation > 315) {
            // The current value is the requested orientation, compared with ActivityInfo
            // constants.
            if (nowOrientation != SCREEN_ORIENTATION_PORTRAIT && rotation != 9) {
                activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
                rotateListener.onScreenRotated(SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if ((rotation > 225 && rotation < 315)) {
            // Comparing against the requested orientation means the activity and the listener are
            // only told once per change, not on every sensor tick.
            if (nowOrientation != SCREEN_ORIENTATION_LANDSCAPE) {//横屏
                activity.setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                rotateListener.onScreenRotated(SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if ((rotation > 45 && rotation < 135)) {//反向横屏
            if (nowOrientation != SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                activity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                rotateListener.onScreenRotated(SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
