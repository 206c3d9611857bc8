/*
 * Reads device and display traits for layout: whether a soft navigation bar is shown and its
 * height, dp and sp to pixel conversion, screen size, vendor notch support and the ROM family.
 * Several methods reach hidden or vendor classes by reflection and catch every failure, returning
 * a default (0, false, {0, 0}, null or the given default) instead of throwing. getRomType reads
 * build.prop from the system root and, when no known key is found, falls back to getDisplayId,
 * which goes through getSystemProperty. hasSoftNavigationBar combines a framework resource with
 * the value from getQemuMainKeys.
 */
package app.book;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class DeviceUtil {

    /**
     * Values returned by getRomType, which returns null when no family matches.
     */
    public static final String romEmuiTag = "sys_emui";
    public static final String romMiuiTag = "sys_miui";
    public static final String romFlymeTag = "sys_flyme";
    /**
     * build.prop keys read by getRomType: any of the first three marks the MIUI tag, and any of
     * the last four marks the EMUI tag.
     */
    public static final String miuiVersionCodeKey = "ro.miui.ui.version.code";
    public static final String miuiVersionNameKey = "ro.miui.ui.version.name";
    public static final String miuiStorageKey = "ro.miui.internal.storage";
    public static final String hwEmuiApiLevelKey = "ro.build.hw_emui_api_level";
    public static final String buildVersionMagicKey = "ro.build.version.magic";
    public static final String emuiVersionKey = "ro.build.version.emui";
    public static final String hwSystemVersionKey = "ro.confg.hw_systemversion";

    @TargetApi(14)
    public static boolean hasSoftNavigationBar(Context context) {
        // getIdentifier returns 0 when the framework has no such resource; the check then falls
        // back to the permanent menu key test below.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");

        if (id != 0) {
            boolean hasNav = context.getResources().getBoolean(id);
            // check override flag
            String sNavBarOverride = getQemuMainKeys();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }

            return hasNav;
        }

        // Without the resource, a soft bar is assumed exactly when the device has no hardware menu
        // key.
        boolean hasMenu = ViewConfiguration.get(context).hasPermanentMenuKey();
        return !hasMenu;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // Same rounding, but scaledDensity also includes the user's font scale.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度 int[1]值为刘海高度
     */
    public static int[] getNotchSize(Context context) {
        // Returned unchanged when the vendor class or method is missing or the call fails.
        int[] ret = new int[] { 0, 0 };
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The method is static, so the receiver passed to invoke is ignored.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            return ret;
        } catch (ClassNotFoundException e) {
            com.elnoren.android.log.LogFacade.createWriter().e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            com.elnoren.android.log.LogFacade.createWriter().e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            com.elnoren.android.log.LogFacade.createWriter().e("test", "getNotchSize Exception");
        }
        return ret;
    }

    /**
     * 刘海偏移，固定返回 0
     */
    public static int getDefaultNotchInset() {
        return 0;
    }

    public static String getDisplayId() {
        // The empty default is returned when the property is missing or reflection fails, so
        // getRomType can call toLowerCase on it.
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * 读取系统属性 qemu.hw.mainkeys
     */
    public static String getQemuMainKeys() {
        // Stays null when reflection fails; hasSoftNavigationBar then keeps the resource value.
        String ret = null;
        try {
            Class<?> memClass = Class.forName("android.os.SystemProperties");
            Method method = memClass.getDeclaredMethod("get", String.class);
            method.setAccessible(true);

            ret = (String) method.invoke(null, "qemu.hw.mainkeys");

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        // Returns 0 when the framework has no such dimen; it does not check whether a bar is
        // actually shown.
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getRomType() {
        try {
            // The whole file is loaded; an IOException, for example from an unreadable file, is
            // caught and null is returned.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            Properties pro = new Properties();
            try (FileInputStream inputStream = new FileInputStream(file)) {
                pro.load(inputStream);
            }

            if (pro.getProperty(miuiVersionCodeKey, null) != null || pro.getProperty(miuiVersionNameKey, null) != null
                    || pro.getProperty(miuiStorageKey, null) != null) {

                return romMiuiTag;
            } else if (pro.getProperty(hwEmuiApiLevelKey, null) != null
                    || pro.getProperty(emuiVersionKey, null) != null
                    || pro.getProperty(buildVersionMagicKey, null) != null
                    || pro.getProperty(hwSystemVersionKey, null) != null) {
                return romEmuiTag;
            } else if (getDisplayId().toLowerCase().contains("flyme")) {
                return romFlymeTag;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static String getSystemProperty(String key, String defaultValue) {
        String ret = defaultValue;
        try {
            Class<?> memClass = Class.forName("android.os.SystemProperties");
            // The two-argument get returns defaultValue when the key is not set.
            Method method = memClass.getMethod("get", String.class, String.class);
            ret = (String) method.invoke(memClass, key, defaultValue);
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                // The boxed Boolean result is unboxed; any reflection failure leaves ret false.
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasOppoNotch(Context context) {
        // Answers from a vendor feature flag reported by the package manager, with no reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isFtFeatureSupported(Context context) {
        boolean result = false;

        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeatureUtilClass = cl.loadClass("android.util.FtFeature");
            // Searches the declared methods by name, ignoring case, and invokes only the first
            // match with the argument 0x20; with no match, the result stays false.
            Method[] methods = FtFeatureUtilClass.getDeclaredMethods();
            if (methods == null)
                return result;
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                    result = (boolean) method.invoke(FtFeatureUtilClass, new Object[] { 0x00000020 });
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isAtLeastMarshmallow() {
        // M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
