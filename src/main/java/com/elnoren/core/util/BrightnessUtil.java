/*
 * Stores a screen brightness float in private shared preferences and defines the start and stop
 * broadcast actions, each prefixed with the id from AppInfo2.getApplicationId().
 */
package com.elnoren.core.util;

import android.content.Context;
import appinfo.AppInfo2;

public class BrightnessUtil {

    public static final String PREFS_NAME = "app_config_data";
    public static final String KEY_BRIGHTNESS = "screen_brightness";

    public static String ACTION_START = AppInfo2.getApplicationId() + ".startactivity";
    public static String ACTION_STOP = AppInfo2.getApplicationId() + ".stopactivity";

    public static float getBrightness(Context con) {
        // Returns -1 when nothing has been stored yet.
        return con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getFloat(
                KEY_BRIGHTNESS,
                -1);
    }

    public static void setBrightness(Context con, float value) {
        // commit() writes synchronously before returning.
        con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putFloat(KEY_BRIGHTNESS, value)
                .commit();
    }
}
