package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** The "display over other apps" permission that floating windows need. */
public class FloatWindowPermission {

    public static boolean hasPermission(Context context) {
        return context != null && Settings.canDrawOverlays(context);
    }

    public static boolean isGranted(Context context) { return hasPermission(context); }
    public static boolean check(Context context) { return hasPermission(context); }

    /** The system screen where the user allows this app to draw over others. */
    public static Intent getSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }

    public static Intent settingsIntent(Context context) { return getSettingsIntent(context); }
    public static Intent createSettingsIntent(Context context) { return getSettingsIntent(context); }
    public static Intent buildSettingsIntent(Context context) { return getSettingsIntent(context); }
    public static Intent getPermissionIntent(Context context) { return getSettingsIntent(context); }
    public static Intent createPermissionIntent(Context context) { return getSettingsIntent(context); }
}
