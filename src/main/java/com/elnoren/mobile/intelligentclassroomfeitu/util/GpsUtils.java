/*
 * Reports whether the GPS location provider is enabled, and returns false when the system gives no
 * LocationManager.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * GPS 工具类
 */
public class GpsUtils {

    public GpsUtils() {
        // Always throws, so the class is used only through its static method.
        throw new UnsupportedOperationException();
    }

    /**
     * 检测Gps是否打开
     *
     * @param context 上下文
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null)
            return locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return false;
    }
}
