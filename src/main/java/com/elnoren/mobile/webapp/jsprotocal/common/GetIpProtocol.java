/*
 * Reports the device's IPv4 addresses to the page for CLIENT_GET_IP. execute calls getLocalIps
 * with the activity, which picks a source by the active network type. On mobile data it walks
 * every network interface and keeps the non-loopback IPv4 addresses. On Wi-Fi it reads the single
 * address from WifiManager and formats it with ipToString. The result is wrapped as a JSON array
 * under "ipConfig" and sent through triggerCallback, and a null or empty list sends nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取本机IP
 */
@Protocol(name = "CLIENT_GET_IP")
public class GetIpProtocol extends BaseJsExecutor {

    public GetIpProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * 将得到的int类型的IP转换为String类型
     *
     * @param ip 整型值
     * @return IPv4地址
     */
    public static String ipToString(int ip) {
        // The int holds the first octet in its lowest byte, so the bytes are read from low to
        // high; for example 0x0100A8C0 gives 192.168.0.1. Masking each shifted value with 0xFF
        // keeps the sign bits of a negative int out of the last octet.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    public final List<String> getLocalIps(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns null when there is no active network or it is not connected; a connected network
        // that is neither mobile nor Wi-Fi yields an empty list.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            List<String> ips = new ArrayList<>();
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                //移动网络地址
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> enumIp = networkInterface.getInetAddresses(); enumIp.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIp.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                String ipAddress = inetAddress.getHostAddress();
                                // Blank host addresses are skipped so they never reach the page.
                                if (!"".equals(ipAddress)) {
                                    ips.add(ipAddress);
                                }
                            }
                        }
                    }
                    // If listing the interfaces throws SocketException, the trace is printed and
                    // the addresses gathered so far are still returned by the final return below.
                    return ips;
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // From Android Q on, the Wi-Fi path runs only with fine location granted; without
                // it the list stays empty and execute sends no callback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    //wifi地址
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ip = ipToString(wifiInfo.getIpAddress());
                    ips.add(ip);
                }
            }
            return ips;
        }
        return null;
    }


    @Override
    public void execute(String param) {
        List<String> localIps = getLocalIps(activity);
        if (localIps != null && !localIps.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject ipConfig = new JSONObject();
                for (String address : localIps) {
                    JSONObject ipAddress = new JSONObject();
                    // Each address becomes its own one-entry object inside the array.
                    ipAddress.put("", address);
                    jsonArray.put(ipAddress);
                }
                ipConfig.put("ipConfig", jsonArray);
                triggerCallback(ipConfig.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
