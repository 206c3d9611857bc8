/*
 * Detects a display cutout and reads the status bar height on Android. hasNotch tries several
 * sources in turn and stops at the first positive one: a system property read by reflection, two
 * device classes loaded by reflection, a package-manager feature flag and a
 * manufacturer-plus-API-level fallback. The reflective checks catch exceptions and answer false or
 * 0 when the class or method is missing.
 */
package app.format;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;

import com.elnoren.android.util.ScreenUtil;

import java.lang.reflect.Method;

public class NotchUtil {
    public static int getSystemPropertyInt(String key, Activity activity) {
        // Stays 0 when the manufacturer check fails or any reflective step throws, so callers
        // cannot tell a missing property from a real 0.
        int ret = 0;
        if (isXiaomi()) {
            try {
                Class SystemProperties = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
                // SystemProperties is a hidden platform class, reached through the activity's
                // class loader; getInt is static, so the receiver passed to invoke is ignored.
                ret = (int) getInt.invoke(SystemProperties, new String(key), new Integer(0));
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Rect rectangle = new Rect();
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the window's visible frame is taken as the status bar height, and a top of 0
        // falls back to ScreenUtil.
        int statusBarHeight = rectangle.top;
        if (statusBarHeight == 0) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(context);
        }
        return statusBarHeight;
    }

    public static boolean hasHuaweiNotch(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                hasNotch = (boolean) get.invoke(hwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasFtNotch(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method != null) {
                        if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                            // Only the first declared method named isFeatureSupport, matched
                            // ignoring case, is invoked statically with the flag argument.
                            hasNotch = (boolean) method.invoke(ftFeature, 0x00000020);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    public static boolean hasNotchByStatusBar(Context context) {
        // Fallback that treats a positive status bar height as a notch, but only for the
        // manufacturer matched by isXiaomi on API 26 and later.
        return isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ScreenUtil.getStatusBarHeight(context) > 0;
    }

    public static boolean hasNotch(Activity activity) {
        return getSystemPropertyInt("ro.miui.notch", activity) == 1
                || hasHuaweiNotch(activity)
                || hasFtNotch(activity)
                || hasOppoNotch(activity)
                || hasNotchByStatusBar(activity);
    }


}
