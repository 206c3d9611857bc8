/*
 * Reads the cached and the current oaid from OaidManager and passes both, with the device id, to
 * the native getDeviceInfo; the static block loads the securitylib library before any native
 * method runs.
 */
package com.elnoren.securitylib;

import android.content.Context;

import androidx.annotation.NonNull;

import oaid.OaidManager;

public class CxDevice {
    public static String getSecureDeviceInfo(@NonNull Context context, @NonNull String deviceId){
        String cachedOAid=OaidManager.getInstance().getCachedOaid();
        String oaid=OaidManager.getInstance().getOaid();
        return getDeviceInfo(context,deviceId,cachedOAid,oaid);
    }

    // 获取设备信息的接口实现
    public static native String getDeviceInfo(@NonNull Context context,@NonNull String deviceId,String cachedOAid,String oAid);
    public static native String decryptDeviceInfo(String encryptDeviceInfo);

    static {
        System.loadLibrary("securitylib");
    }
}
