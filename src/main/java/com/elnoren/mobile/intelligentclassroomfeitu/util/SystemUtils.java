/*
 * Groups device helpers that share no state beyond the log tag: permission and connectivity checks
 * that return small integer codes, soft keyboard control, duration formatting, reading a system
 * property through the getprop command, splitting a URL query into a map, and reading the Wi-Fi
 * SSID with branches per Android version. checkNetwork and getSystemProperty block on I/O.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torsavel.mobile.utils.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SystemUtils {
    public static final String TAG = "a";

    /**
     * Returns 1 on API 23 or later when the app may not draw overlays, and 0 otherwise. Below API
     * 23 there is no runtime check.
     */
    public static int checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {

                return 1;
            }
        }

        return 0;
    }

    /**
     * Returns 0 if a plain HTTP request to baidu.com opens, 1 if the stream is null, 2 on any
     * exception. It does blocking network I/O, so it must not run on the main thread. The opened
     * stream is closed before returning.
     */
    public static int checkNetwork() {
        try {
            URL url = new URL("http://www.baidu.com");
            InputStream in = url.openStream();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
                Log.e(TAG, "checkNet() network is ok");
                return 0;//Network is Ok
            } else {
                return 1;
            }
        } catch (Exception ex) {
            Log.e(TAG, "checkNet() network is bad, catch Exception=" + ex);
            return 2;//Network have some problem
        }
    }

    @SuppressLint("NewApi")
    public static int checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //我们无须申请权限
            return 0;
        }

        int rstCode = 0;

        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            rstCode = 1;
        }

        // The write check runs last and overwrites the read result. It returns 2 whenever write is
        // denied, 1 only when read is denied but write is granted, and 0 when both are granted.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            rstCode = 2;
        }

        Log.e(TAG, "checkReadExternalPermission() rstCode=" + rstCode);
        return rstCode;
    }


    public static void hideKeyboard(Context context, View selectElem) {

        // A null context or view is ignored and raises nothing.
        if (context == null) {
            return;
        }

        if (selectElem == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(selectElem.getWindowToken(), 0);

    }

    public static String formatTime(int time) {
        // The int is taken as milliseconds, since DateFormat.format accepts a Number that way. In
        // GMT+0 the clock shows elapsed time, so 3723000 gives "01:02:03". Values of 24 hours or
        // more wrap, because HH runs from 00 to 23.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(time);
    }

    public static String getSystemProperty(String key) {

        String line;
        BufferedReader input = null;

        try {
            // Runs getprop as a separate process and reads only the first line of its output.
            Process p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // readLine gives null when the process prints nothing, so null is returned both then
            // and on IOException.
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + key, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    public static Map<String, String> parseQueryParams(String URL) {

        Map<String, String> queryParams = new HashMap<String, String>();
        String queryString = getQuery(URL);

        if (queryString == null) {
            return queryParams;
        }
        // Example: "a=1&b&c=" yields a→1, b→"" and c→"", because split drops the trailing empty
        // part of "c=". Values are not URL-decoded, a repeated key keeps its last value, and
        // "a=1=2" keeps only "1".
        String[] paramsArray = queryString.split("[&]");

        for (String item : paramsArray) {
            String[] itemSplit = item.split("[=]");

            if (itemSplit.length > 1) {
                queryParams.put(itemSplit[0], itemSplit[1]);
            } else {
                String key = itemSplit[0];
                // An empty item, such as the one between "&&", adds no entry.
                if (!key.isEmpty()) {
                    queryParams.put(key, "");
                }
            }
        }

        return queryParams;
    }

    public static String getQuery(String strURL) {
        String strURLTrim = strURL.trim();
        String[] strings = strURLTrim.split("[?]");
        if (strURLTrim.length() > 1 && strings.length > 1) {
            String query = strings[1];
            if (query != null) {
                return query;
            }
        }
        return null;
    }

    public static String getWifiSsid(Context context) {

        String ssid = null;

        Log.e(TAG, "getWIFISSID() enter. who=" + LogHelper.getCallerName(2));

        // This branch covers API 27 and API 29 or later. API 26 and below, and API 28, go to the
        // else branch.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT != Build.VERSION_CODES.P)) {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                Log.e(TAG, "getWIFISSID() SDK_INT==27");
                ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    if (netInfo.getExtraInfo() != null) {
                        ssid = netInfo.getExtraInfo().replace("\"", "");
                    }
                }
            } else {
                Log.e(TAG, "getWIFISSID() SDK_INT(else)==" + Build.VERSION.SDK_INT);
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
                // On API 29 and later the WifiInfo SSID is returned with its quotes left in place.
                ssid = info != null ? info.getSSID() : null;
            }

        } else {

            Log.e(TAG, "getWIFISSID() SDK_INT<=26 || SDK_INT==28, SDK_INT=" + Build.VERSION.SDK_INT);
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            ssid = info != null ? info.getSSID().replace("\"", "") : null;
        }

        if (ssid == null) {
            // A missing SSID is reported as the literal string "NULL", so callers never receive
            // null.
            ssid = "NULL";
        }

        Log.e(TAG, "getWIFISSID() exit, ssid=" + ssid);

        return ssid;
    }

    /***
     * 强制显示键盘
     */
    public static void showKeyboard(final EditText view) {
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        view.setClickable(true);
        view.requestFocus();
        ((InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
        // A second showSoftInput call runs 500 ms later on the Timer's own thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                ((InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);

                Log.e("test_input", "showSoftInput");
                // Cancelling after the single run ends the timer's thread.
                timer.cancel();
            }
        }, 500);
    }
}
