/*
 * Collects application and device facts once, at construction, and renders them as the multi-line
 * header text for a log file. AppInfo2 reads package data through PackageManager, and DeviceInfo2
 * reads android.os.Build. HeaderLog keeps both plus a key string, and string() formats them on
 * demand, so repeated calls print the same snapshot.
 */
package com.elnoren.android.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 表示日志文件头部的内容
 */
class HeaderLog extends Log {
    public final AppInfo2 appInfo;
    public final DeviceInfo2 deviceInfo;
    /**
     * Printed on the last header line. LogFacade passes the RSA-encrypted IV here; it is null when
     * no public key was set or encryption failed, which prints "key: null".
     */
    public final String key;

    public HeaderLog(Context context, String deviceId, String partialKey) {
        this.appInfo = new AppInfo2(context);
        this.deviceInfo = new DeviceInfo2(deviceId);
        this.key = partialKey;
    }

    @Nullable
    @Override
    public String string() {
        // Produces five newline-separated lines with no trailing newline. Fields within the
        // application and device lines are joined by '/', and any null field prints as "null".
        return "version: " + LogFacade.VERSION +
                '\n' +
                "applicationId: " + appInfo.packageName +
                '\n' +
                "applicationInformation: " +
                "version: " + appInfo.versionName +
                '/' +
                "versionCode: " + appInfo.versionCode +
                '/' +
                "firstInstallTime: " + appInfo.firstInstallTime +
                '/' +
                "lastUpdateTime: " + appInfo.lastUpdateTime +
                '\n' +
                "deviceInformation: " +
                "brand: " + deviceInfo.brand +
                '/' +
                "model: " + deviceInfo.model +
                '/' +
                "version: " + deviceInfo.release +
                '/' +
                "sdk: " + deviceInfo.sdkVersion +
                '/' +
                "abis: " + deviceInfo.abis +
                '/' +
                "hardware: " + deviceInfo.hardware +
                '/' +
                "deviceId: " + deviceInfo.deviceId +
                '\n' +
                "key: " + key;
    }

    // app 信息
    public static class AppInfo2 {
        public final String packageName;
        public final String versionName;
        public final int versionCode;
        public final String firstInstallTime;
        public final String lastUpdateTime;

        public AppInfo2(Context context) {
            this.packageName = context.getPackageName();

            PackageInfo packageInfo = null;
            try {
                PackageManager pm = context.getPackageManager();
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // If the lookup threw, packageInfo stays null and every derived field falls back to
            // null or 0 instead of failing the constructor.
            this.versionName = packageInfo != null ? packageInfo.versionName : null;
            this.versionCode = packageInfo != null ? packageInfo.versionCode : 0;
            // The pattern puts the hour directly after the day with no separator, and a new
            // formatter is built for each value.
            this.firstInstallTime = packageInfo != null ? new SimpleDateFormat("yyyyMMddHH:mm:ss.SSS", Locale.US).format(packageInfo.firstInstallTime) : null;
            this.lastUpdateTime = packageInfo != null ? new SimpleDateFormat("yyyyMMddHH:mm:ss.SSS", Locale.US).format(packageInfo.lastUpdateTime) : null;
        }
    }

    // 手机信息
    public static class DeviceInfo2 {
        public final String brand;
        public final String model;
        public final String release;
        public final int sdkVersion;
        public final String abis;
        public final String hardware;
        public final String deviceId;

        /**
         * The deviceId argument is stored verbatim; LogFacade passes the session's identification
         * key here.
         */
        public DeviceInfo2(String deviceId) {
            this.brand = Build.BRAND;
            this.model = Build.MODEL;
            this.release = Build.VERSION.RELEASE;
            this.sdkVersion = Build.VERSION.SDK_INT;

            String[] supportedAbis = Build.SUPPORTED_ABIS;
            StringBuilder builder = new StringBuilder();
            // A null ABI array leaves abis empty. Otherwise entries are joined with ", ", so two
            // ABIs give "a, b" with no trailing separator.
            if (supportedAbis != null) {
                for (int i = 0; i < supportedAbis.length; i++) {
                    builder.append(supportedAbis[i]);
                    if (i < supportedAbis.length - 1) {
                        builder.append(", ");
                    }
                }
            }
            this.abis = builder.toString();
            this.hardware = Build.HARDWARE;
            this.deviceId = deviceId;
        }
    }
}
