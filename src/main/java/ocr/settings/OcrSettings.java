/*
 * Reads and writes the auto-wrap flag in the ocr_settings preferences through SpUtils.
 */
package ocr.settings;

import android.content.Context;

import app.util4.SpUtils;

/**
 * OCR 相关的共享设置，目前封装"自动换行"开关。
 */
public class OcrSettings {

    public static final String PREFS_KEY = "ocr_settings";
    public static final String KEY_AUTO_WRAP = "auto_wrap";

    /**
     * Passes false as the default value for the flag.
     */
    public static boolean isAutoWrap(Context context) {
        return SpUtils.getBoolean3(context, PREFS_KEY, KEY_AUTO_WRAP, false);
    }

    public static void setAutoWrap(Context context, boolean enabled) {
        SpUtils.putBoolean(context, PREFS_KEY, KEY_AUTO_WRAP, enabled);
    }
}
