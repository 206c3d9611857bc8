/*
 * Reads device and system-UI facts for layout: screen size, status and navigation bar heights,
 * notch presence and size, and the ROM family recorded in build.prop, plus dp and sp to pixel
 * conversion. Hidden or vendor APIs such as android.os.SystemProperties and vendor notch helper
 * classes are reached by reflection. Each reflective lookup catches its own failure and returns a
 * default (false, 0, {0, 0}, null or the given default) instead of throwing. No state is kept, so
 * every call queries the system again.
 */
package com.elnoren.lib_calculator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class DeviceUtils {
    public static final String MODEL_MI8 = "MI 8";
    public static final String ROM_EMUI = "sys_emui";
    public static final String ROM_MIUI = "sys_miui";
    public static final String ROM_FLYME = "sys_flyme";
    public static final String PROP_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    public static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    public static final String PROP_MIUI_STORAGE = "ro.miui.internal.storage";
    public static final String PROP_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    public static final String PROP_EMUI_VERSION = "ro.build.version.emui";
    public static final String PROP_HW_SYSTEM_VERSION = "ro.confg.hw_systemversion";

    /**
     * Decided in three steps, each able to override the previous one: first the framework's
     * config_showNavigationBar resource, then the qemu.hw.mainkeys property ("1" means no bar, "0"
     * means a bar), and last, only when the resource is missing, the absence of a permanent menu
     * key, which then overrides the property.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            String navBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        //没有config_showNavigationBar资源时，根据实体菜单键判断
        if (id <= 0) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            boolean hasMenuKey = vc.hasPermanentMenuKey();
            hasNavigationBar = !hasMenuKey;
        }
        return hasNavigationBar;
    }

    /**
     * The global setting defaults to 0 when absent, so a device without it reports not minimized.
     */
    public static boolean isNavBarMinimized(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) != 0;
    }

    /**
     * True when the global setting is 0 or missing, false for any other value.
     */
    public static boolean isFullScreenGesture(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) == 0;
    }

    /**
     * Returns the framework's configured height in pixels even when no bar is shown, so it is only
     * meaningful together with hasNavigationBar; 0 if the resource does not exist.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Invokes a static vendor method and returns its array as is; on any failure, including a
     * device without the class, the result stays {0, 0} and only a log line records the reason.
     */
    public static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        }
        return ret;
    }

    public static String getDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    public static int getDefaultValue() {
        return 0;
    }

    /**
     * Null when reflection fails; otherwise the raw value that hasNavigationBar interprets as "1"
     * or "0".
     */
    public static String getMainKeysProperty() {
        String hasNavigationBar = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            hasNavigationBar = (String) m.invoke(null, "qemu.hw.mainkeys");
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * Same result as getStatusBarHeightSafe: the framework dimension in pixels, or 0 when it is
     * missing.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    public static int getStatusBarHeightSafe(Context context) {
        int statusBarHeight = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * The property groups are checked in a fixed order, so a file matching both the first and
     * second groups reports ROM_MIUI; when neither group is present, only the display id check can
     * yield ROM_FLYME. Returns null for any other ROM or when build.prop cannot be read.
     */
    public static String getRomType() {
        String type = null;
        try {
            Properties properties = new Properties();
            try (FileInputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(inputStream);
            }
            if (properties.getProperty(PROP_MIUI_VERSION_CODE, null) == null
                    && properties.getProperty(PROP_MIUI_VERSION_NAME, null) == null
                    && properties.getProperty(PROP_MIUI_STORAGE, null) == null) {
                if (properties.getProperty(PROP_EMUI_API_LEVEL, null) == null
                        && properties.getProperty(PROP_EMUI_VERSION, null) == null
                        && properties.getProperty(PROP_HW_SYSTEM_VERSION, null) == null) {
                    if (getDisplayId().toLowerCase().contains("flyme")) {
                        type = ROM_FLYME;
                    }
                } else {
                    type = ROM_EMUI;
                }
            } else {
                type = ROM_MIUI;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * defValue comes back unchanged if the class or method cannot be reached.
     */
    public static String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defValue));
        } catch (Exception e) {
        }
        return value;
    }


    /**
     * Loads a vendor notch helper through the context's class loader; false when the class or
     * method is absent or the call fails.
     */
    public static boolean hasNotchHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses a vendor system feature flag, so no reflection is needed.
     */
    public static boolean hasNotchOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Scans the vendor class's declared methods for isFeatureSupport by case-insensitive name and
     * invokes the first match statically with a fixed flag value; false if the class or method is
     * missing or the call fails.
     */
    public static boolean hasFtNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method == null) {
                        continue;
                    }
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (boolean) method.invoke(FtFeature, 0x00000020);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each call rereads build.prop through getRomType, so the file I/O is paid every time.
     */
    public static boolean isEmui() {
        String type = DeviceUtils.getRomType();
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase(DeviceUtils.ROM_EMUI);
    }

    public static boolean isMarshmallowOrLater() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28. spToPx does the same with scaledDensity, which also reflects the
     * user's font size setting.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    public static int spToPx(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        int px = (int) (sp * scale + 0.5f);
        return px;
    }
}
