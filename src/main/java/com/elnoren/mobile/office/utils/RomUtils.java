/*
 * Maker checks that compare fixed lowercase names with the device's maker and brand strings,
 * ignoring case; each public test passes when any one of its names matches either string.
 */
package com.elnoren.mobile.office.utils;

import android.os.Build;

/** Which maker's system the device runs, from Build.MANUFACTURER and Build.BRAND. */
public class RomUtils {

    /**
     * Returns true at the first name equal to the maker or the brand; a device whose brand alone
     * reads REDMI still passes isXiaomi.
     */
    private static boolean is(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }
}
