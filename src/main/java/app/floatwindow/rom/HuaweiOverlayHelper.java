/*
 * Checks and opens the floating-window permission on one vendor system: the check reads the
 * app-ops switch through OtherOverlayHelper.checkOp, and the request opens that vendor's own
 * permission activity by its explicit component.
 */
package app.floatwindow.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** The floating-window permission on EMUI: the app-ops switch, and EMUI's own permission screen. */
public class HuaweiOverlayHelper {

    public static boolean checkPermission(Context context) {
        return OtherOverlayHelper.checkOp(context, OtherOverlayHelper.OP_SYSTEM_ALERT_WINDOW);
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        // start falls back to the app's settings screen when this component does not exist on the
        // device.
        OtherOverlayHelper.start(context, intent);
    }
}
