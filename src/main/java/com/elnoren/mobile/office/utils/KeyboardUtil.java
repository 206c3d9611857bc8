/*
 * Decides whether the device shows an on-screen navigation bar. hasSoftNavigationBar reads the
 * framework boolean config_showNavigationBar, lets the qemu.hw.mainkeys system property override
 * it, and falls back to the permanent-menu-key check when that resource is absent.
 * isNavigationBarShown picks a ROM-specific Settings key for the bar's hide or gesture switch. On
 * tall screens it trusts that switch; on other screens it compares the real display size with the
 * usable size. The tall-screen result lives in a shared static field that later calls also return.
 */
package com.elnoren.mobile.office.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class KeyboardUtil {
    /**
     * Settings keys read by isNavigationBarShown. Brands matching the two strings checked there
     * are read from Settings.Secure, and all others from Settings.Global.
     */
    public static final String FORCE_FSG_NAV_BAR_KEY = "force_fsg_nav_bar";
    public static final String NAVIGATION_GESTURE_ON_KEY = "navigation_gesture_on";
    public static final String NAVBAR_HIDE_BAR_ENABLED_KEY = "navigationbar_hide_bar_enabled";
    public static final String NAVBAR_IS_MIN_KEY = "navigationbar_is_min";
    public static final String NAVBAR_IS_MIN_FALLBACK_KEY = "navigationbar_is_min";
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasSoftNavigationBar(final Context context) {
        final Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, which sends control to the
        // menu-key fallback below.
        final int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav;
        if (id != 0) {
            boolean hasNavigationBar = resources.getBoolean(id);
            String navBarOverride = getQemuMainKeys();
            // A property value of "1" forces "no bar" and "0" forces "bar". A null or any other
            // value keeps the resource's answer.
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            } else {
                hasNav = hasNavigationBar;
            }
            return hasNav;
        } else {
            // Without the resource, a device that reports no permanent menu key is assumed to have
            // a soft bar.
            hasNav = !ViewConfiguration.get(context).hasPermanentMenuKey();
            return hasNav;
        }
    }

    /**
     * Set to true by isTallScreen once any call sees a ratio at or above the threshold. Nothing
     * here sets it back to false, so it stays true for the life of the process.
     */
    public static volatile boolean tallScreenCached = false;
    /**
     * Ratio of long side to short side. For example, 1080x2160 gives 2.0 and counts as tall, while
     * 1080x1920 gives about 1.78 and does not.
     */
    private static final float TALL_SCREEN_NAVBAR_THRESHOLD = 1.97f;

    public static boolean isNavigationBarShown(final Activity activity) {
        String brand = Build.BRAND;
        // Key used when none of the ROM or brand checks below match.
        String mainKeys = "navigationbar_is_min";
        if (RomUtils.isXiaomi()) {
            mainKeys = FORCE_FSG_NAV_BAR_KEY;
        } else if (RomUtils.isHuawei()) {
            mainKeys = NAVBAR_IS_MIN_KEY;
        } else if (RomUtils.isVivo()) {
            mainKeys = NAVIGATION_GESTURE_ON_KEY;
        } else if (RomUtils.isOppo()) {
            mainKeys = NAVIGATION_GESTURE_ON_KEY;
        } else if ("SAMSUNG".equalsIgnoreCase(brand)) {
            // samsung
            mainKeys = NAVBAR_HIDE_BAR_ENABLED_KEY;
        }

        int isHide = -1;
        try {
            // A missing setting yields the default 0. An exception leaves isHide at -1.
            if (!brand.equalsIgnoreCase("VIVO") && !brand.equalsIgnoreCase("OPPO")) {
                isHide = Settings.Global.getInt(activity.getContentResolver(), mainKeys, 0);
            } else {
                isHide = Settings.Secure.getInt(activity.getContentResolver(), mainKeys, 0);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        boolean result = false;
        // On a tall screen, the bar counts as shown unless the setting is exactly 1, so 0 and the
        // -1 failure value both mean "shown". On other screens only the metrics comparison
        // decides.
        if (isTallScreen(activity)) {
            result = isHide != 1;
        } else {
            result = hasNavBarByMetrics(activity);
        }
        return result;
    }
    /**
     * Calls the hidden SystemProperties.get through reflection. Any reflective or invocation
     * failure returns null, which hasSoftNavigationBar treats as "no override".
     */
    public static String getQemuMainKeys() {
        try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            final Method method = systemProperties.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            return (String) method.invoke(null, "qemu.hw.mainkeys");
        } catch (final Exception ignored) {}
        return null;
    }

    /**
     * Divides the long side by the short side of the real display size, so orientation does not
     * change the result. If the WindowManager is null, the previously cached flag is returned
     * unchanged.
     */
    public static boolean isTallScreen(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();
            Point realDisplaySize = new Point();
            d.getRealSize(realDisplaySize);
            float screenRatio = 1f;
            if (realDisplaySize.x < realDisplaySize.y) {
                screenRatio = realDisplaySize.y / (float) realDisplaySize.x;
            } else {
                screenRatio = realDisplaySize.x / (float) realDisplaySize.y;
            }
            if (screenRatio >= TALL_SCREEN_NAVBAR_THRESHOLD) {
                tallScreenCached = true;
            }
        }
        return tallScreenCached;
    }

    /**
     * getRealMetrics covers the whole panel and getMetrics covers the app's usable area. Any
     * positive gap in width or height counts as a bar; for example, a real height of 2340 against
     * a usable 2210 returns true.
     */
    public static boolean hasNavBarByMetrics(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        boolean haveNavBar = false;

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        // 物理屏幕尺寸
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        // 屏幕可视尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // 对比后判断是否有虚拟键
        haveNavBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        return haveNavBar;
    }

    /**
     * Returns true only when neither a permanent menu key nor a back key is reported. This is an
     * instance method, unlike the others here.
     */
    public boolean hasNoPhysicalKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !(hasMenuKey || hasBackKey);
    }
}
