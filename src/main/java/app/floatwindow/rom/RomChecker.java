package app.floatwindow.rom;

import android.os.Build;
import android.text.TextUtils;

import app.book.DeviceUtil;

/**
 * Tells which vendor system the device runs, from its build properties and maker name; each ROM
 * keeps the floating-window switch in its own settings screen.
 */
public class RomChecker {

    public static boolean isMiui() {
        return !TextUtils.isEmpty(DeviceUtil.getSystemProperty(DeviceUtil.miuiVersionNameKey, ""));
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || !TextUtils.isEmpty(DeviceUtil.getSystemProperty(DeviceUtil.emuiVersionKey, ""));
    }

    public static boolean isMeizu() {
        String display = DeviceUtil.getDisplayId();
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || (display != null && display.toLowerCase().contains("flyme"));
    }

    public static boolean is360() {
        return "qiku".equalsIgnoreCase(Build.MANUFACTURER) || "360".equals(Build.MANUFACTURER)
                || (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("qiku"));
    }

    /** Any other maker: the plain Android permission screens apply. */
    public static boolean isOther() {
        return !isMiui() && !isHuawei() && !isMeizu() && !is360();
    }
}
