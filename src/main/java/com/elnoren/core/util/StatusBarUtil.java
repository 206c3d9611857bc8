/*
 * Reads and writes the device's system brightness and brightness mode through Settings.System, and
 * sets a per-window brightness override on an Activity. An instance is a snapshot taken by
 * readSystemSettings() or getInstance(). Later writes do not refresh its brightness value, but
 * setSystemBrightnessMode() does update the cached mode flag.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 亮度工具类
 */
public class StatusBarUtil {

    public Context context;
    public static final int MIN_BRIGHTNESS = 10;
    public static final int MAX_BRIGHTNESS = 255;

    public static final int DEFAULT_PERCENT = 75;

    public static final int MAX_PERCENT = 100;
    public static final int MIN_PERCENT = 0;
    public static final int MODE_AUTOMATIC = 1;
    public static final int MODE_MANUAL = 0;
    public static final int INVALID_VALUE = -1;
    public boolean automaticMode; // 当前是否是自动调节模式
    public int sysBrightness; // 当前亮度值

    public StatusBarUtil(Context ctx, int brightness, boolean autoMode) {
        this.context = ctx;
        this.sysBrightness = brightness;
        this.automaticMode = autoMode;
    }

    public static StatusBarUtil readSystemSettings(Context ctx) {
        int bright;
        boolean autoMode;
        try {
            // Both settings must be readable; if either getInt call throws, the method returns
            // null, so callers of getInstance() must check for it.
            bright = Settings.System.getInt(
                    ctx.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            int mode = Settings.System.getInt(ctx.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            autoMode = (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

            return new StatusBarUtil(ctx, bright, autoMode);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 当前窗体亮度
     * 
     * @param activity
     * @param brightness
     */
    public static void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // screenBrightness is a fraction from 0 to 1 that overrides the system level only for this
        // window.
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    /**
     * 当前窗体亮度
     * 
     * @param activity
     * @param percent
     *            [0, 1]
     */
    public static void setWindowBrightnessPercent(Activity activity, float percent) {
        // Maps [0, 1] onto [10/255, 1] so percent 0 still leaves the window lit: 0 gives about
        // 0.039, 0.5 gives 0.5 + 0.5 * 0.039 ≈ 0.52, and 1 gives 1.
        setWindowBrightness(activity, percent + (1.0f - percent)
                * (MIN_BRIGHTNESS / 255.0f));
    }

    public boolean isAutomaticMode() {
        return automaticMode;
    }

    /**
     * @param percent
     *            [0, 100]
     */
    public void setSystemBrightness(int percent) {
        // Maps [0, 100] onto [10, 255] in float and then truncates: 50 gives 10 + 245 * 0.5 =
        // 132.5, stored as 132. sysBrightness keeps its old value.
        int value = (int) (MIN_BRIGHTNESS + (float) (MAX_BRIGHTNESS - MIN_BRIGHTNESS) * percent / 100.0f);
        ContentResolver resolver = context.getContentResolver();
        try {
            // Writing system settings needs the write-settings permission; a failure is only
            // printed.
            Settings.System.putInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param mode
     *            {@link #MODE_AUTOMATIC}; {@link #MODE_MANUAL}
     */
    public void setSystemBrightnessMode(int mode) {
        // Any other mode value is ignored without writing.
        if (mode != MODE_AUTOMATIC && mode != MODE_MANUAL)
            return;

        // The cached flag changes before the write, so it keeps the new value even if putInt
        // throws.
        this.automaticMode = mode == MODE_AUTOMATIC;
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSysBrightness() {
        return sysBrightness;
    }

    public static StatusBarUtil getInstance(Context ctx) {
        // Reads fresh settings on every call instead of returning a stored instance.
        return readSystemSettings(ctx);
    }

    public int getSystemBrightness() {
        return getSysBrightness();
    }
}
