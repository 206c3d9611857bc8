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

    /** The system screen where the user allows this app to draw over others. */
    public static Intent getSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
    }
}
