/*
 * Reports whether Android developer options and ADB debugging are turned on. Each check reads a
 * global setting and treats a missing value as off.
 */
package app.passport;

import android.app.Activity;
import android.provider.Settings;

/**
 * 调试选项检查
 */

public class DevSettingsChecker {

    public static boolean isDevelopmentEnabled(Activity activity){
        // If the setting is absent, the default of 0 makes the result false; any non-zero value
        // counts as enabled.
        return Settings.Secure.getInt(
                activity.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) != 0;
    }

    public static boolean isAdbEnabled(Activity activity){
        return Settings.Secure.getInt(
                activity.getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) != 0;
    }
}
