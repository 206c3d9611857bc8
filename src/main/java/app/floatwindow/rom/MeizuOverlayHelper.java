package app.floatwindow.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** The floating-window permission on Flyme: the app-ops switch, and Flyme's own permission screen. */
public class MeizuOverlayHelper {

    public static boolean checkPermission(Context context) {
        return OtherOverlayHelper.checkOp(context, OtherOverlayHelper.OP_SYSTEM_ALERT_WINDOW);
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        OtherOverlayHelper.start(context, intent);
    }
}
