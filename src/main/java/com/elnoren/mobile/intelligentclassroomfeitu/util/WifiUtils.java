/*
 * Reads the connected Wi-Fi network's SSID, choosing its source by Android version. The result
 * passes through normalizeSsid, which removes quotes and turns an unknown SSID into an empty
 * string.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * WiFi 工具类
 */
public class WifiUtils {

    public WifiUtils() {
        // Always throws, so the class is used only through its static methods.
        throw new UnsupportedOperationException();
    }

    /**
     * 获取WiFi名称
     *
     * @param context 上下文
     */
    public static String getWifiName(Context context) {
        String ssid = "";
        // The range test admits only API 27, where the SSID comes from the active network's extra
        // info. Every other level reads it from WifiManager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                //Android 8.1 通过当前网络信息获取SSID
                ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    // If the active network is not Wi-Fi, or is neither connected nor connecting,
                    // the empty default is returned.
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnectedOrConnecting()) {
                        ssid = networkInfo.getExtraInfo();
                        ssid = normalizeSsid(ssid);
                    }
                }
            }
        } else {
            //根据WiFi信息获取SSID
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                WifiInfo wifiInfo = manager.getConnectionInfo();
                ssid = wifiInfo.getSSID();
                ssid = normalizeSsid(ssid);
            }
        }
        return ssid;
    }

    /**
     * 去除Ssid两个引号
     *
     * @param ssid SSID
     * @return 去除引号后结果
     */
    public static String normalizeSsid(String ssid) {
        // Null and WifiManager.UNKNOWN_SSID both map to "". Otherwise all double quotes are
        // removed, so "\"Lab\"" becomes Lab.
        if (ssid != null
                && !WifiManager.UNKNOWN_SSID.equals(ssid))
            return ssid.contains("\"") ? ssid.replaceAll("\"", "") : ssid;
        return "";
    }
}
