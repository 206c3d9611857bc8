package app.floatwindow.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** The floating-window permission on MIUI: the app-ops switch, and MIUI's own permission screen. */
public class MiuiOverlayHelper {

    public static boolean checkPermission(Context context) {
        return OtherOverlayHelper.checkOp(context, OtherOverlayHelper.OP_SYSTEM_ALERT_WINDOW);
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        OtherOverlayHelper.start(context, intent);
    }
}
