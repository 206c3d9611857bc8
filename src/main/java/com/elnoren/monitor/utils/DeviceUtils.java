package com.elnoren.monitor.utils;

import android.os.Build;

import com.elnoren.xingyun.apm.monitor.performance.DeviceInfo;

import java.io.File;

/**
 * Facts about the device and app that user-event and performance reports carry.
 */
public class DeviceUtils {

    /** The app's version name, set by whoever starts the monitor. */
    public static String appVersion;

    public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    /** Rooted when the build is signed with test keys or an su binary is present. */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.setModel(Build.MODEL);
        info.setRoot(isRooted());
        return info;
    }
}
