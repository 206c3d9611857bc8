/*
 * Static helpers that format byte counts as short sizes, percent-encode URL paths piece by piece,
 * turn a Wi-Fi IPv4 integer into dotted text, and read Wi-Fi state through the application
 * context's WifiManager, plus constants for index file names and a fallback MIME type.
 * getWifiIpAddress feeds the connection's integer address into intToIp; the other methods stand
 * alone and share only the constants.
 */
package com.elnoren.bookshelf.wifi.util;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.RequiresPermission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CommonUtil {
    /**
     * Two fixed decimals with thousands grouping, so in an English locale 1234.5 formats as
     * 1,234.50.
     */
    public static final DecimalFormat SIZE_FORMAT = new DecimalFormat("#,##0.00");
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";
    public static final List<String> INDEX_FILES = new ArrayList<String>() {{
        add("index.html");
        add("index.htm");
    }};
    /**
     * Divides by 1024 until the value is below 1024 or the last unit, T, is reached, so 1536 gives
     * 1.50K and 1048576 gives 1.00M; values of 1024 T or more stay in T, and negative sizes skip
     * the loop and keep B.
     */
    public static String formatFileSize(long size) {
        String[] units = new String[] { "B", "K", "M", "G", "T" };
        double mod = 1024.0;
        int i = 0;
        double dsize = size;
        while (dsize >= mod && i < units.length - 1) {
            dsize /= mod;
            i++;
        }
        return SIZE_FORMAT.format(dsize) + units[i];
    }

    public static String encodeUri(String uri) {
        // Returning the delimiters as tokens lets slashes pass through unchanged and turns each
        // space into %20, since URLEncoder alone would write a space as +; every other run is
        // UTF-8 encoded, so "a b/ü" becomes a%20b/%C3%BC.
        StringTokenizer st = new StringTokenizer(uri, "/ ", true);
        String encoded = "";
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.equals("/")) {
                encoded += "/";
            } else if (tok.equals(" ")) {
                encoded += "%20";
            } else {
                try {
                    encoded += URLEncoder.encode(tok, "UTF-8");
                } catch (UnsupportedEncodingException re) {
                }
            }
        }
        return encoded;
    }

    public static String intToIp(int ipAddress){
        // Reads the int low byte first, shifting the parameter in place as the expression is
        // evaluated left to right, so 0x0100A8C0 gives 192.168.0.1.
        return (ipAddress & 0xff)+ "." +
                ((ipAddress >>>= 8) & 0xff) + "." +
                ((ipAddress >>>= 8) & 0xff) + "." +
                (ipAddress >>> 8 & 0xff);
    }
    /**
     * 获取wifi连接的ip
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public static String getWifiIpAddress(Context context) {
        // The empty string, not null, is returned when the service or the connection info is
        // unavailable.
        String ip = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager==null) return ip;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo==null) return ip;
        return intToIp(wifiInfo.getIpAddress());
    }
    public static String  intToIpPrefix(int i) {
        // Same byte order as intToIp but keeps only the first three octets with a trailing dot, so
        // 0x0100A8C0 gives 192.168.0.
        return (i & 0xFF) + "." +
                ((i >>= 8) & 0xFF) + "." +
                ((i >>= 8) & 0xFF) + ".";
    }
    /**
     * 获取wifi连接的SSID
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }
    /**
     * 检查wifi开启
     */
    public static boolean isWifiEnabled2(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
