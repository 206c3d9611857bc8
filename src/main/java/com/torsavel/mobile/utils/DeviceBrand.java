/*
 * Reports device brand facts from Build.BRAND and from system properties read through
 * AndroidUtils.getSystemProperty.
 */
package com.torsavel.mobile.utils;

import android.os.Build;

public class DeviceBrand {
    /**
     * -1 means not yet computed; after the first call it holds 1 or 16.
     */
    public static int cachedType = -1;
    public static int getDeviceType() {
        if (cachedType == -1) {

            cachedType = Build.BRAND.equalsIgnoreCase("ADOC") ? 1 : 16;
        }

        return cachedType;
    }

    public static boolean isTargetBrand() {
        // A failed read gives null, and isTargetBrand then returns false.
        String value = AndroidUtils.getSystemProperty("ro.product.brand");

        AndroidUtils.getSystemProperty("ro.product.board");

        return (value != null ? value.toLowerCase().contains("") : false);
    }


}
