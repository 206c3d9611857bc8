package app.floatwindow.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** The floating-window permission on 360OS: the app-ops switch, and 360OS's own permission screen. */
public class QihooOverlayHelper {

    public static boolean checkPermission(Context context) {
        return OtherOverlayHelper.checkOp(context, OtherOverlayHelper.OP_SYSTEM_ALERT_WINDOW);
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity"));
        OtherOverlayHelper.start(context, intent);
    }
}
