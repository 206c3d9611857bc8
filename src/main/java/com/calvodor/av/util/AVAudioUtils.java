/*
 * Static helpers that pick the audio mode and stream type for calls from the API level and a short
 * list of device brands and models, and report whether the device has a camera.
 */
package com.calvodor.av.util;

import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.calvodor.sdkbase.ZalveTo;

import java.util.Locale;

public class AVAudioUtils {

    public static int getAudioMode() {
        // MODE_IN_COMMUNICATION exists only from API level 11, so API level 10 and below use
        // MODE_IN_CALL.
        return (getAndroidSDKVersion() <= 10) ? AudioManager.MODE_IN_CALL
                : AudioManager.MODE_IN_COMMUNICATION;
    }

    private static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static String getDeviceModel() {
        String deviceModel = null;
        // Strips every run of spaces and lowercases with the US locale, so a model reported as
        // "Huawei G520-0000" becomes "huaweig520-0000", the form the lists in getStreamType
        // compare against.
        if ((deviceModel = Build.MODEL.replaceAll(" +", "")) != null) {
            return deviceModel.toLowerCase(Locale.US);
        }
        return "unknown";
    }

    private static String getBrand() {
        String brand = null;
        if ((brand = Build.BRAND.replaceAll(" +", "")) != null) {
            return brand.toLowerCase(Locale.US);
        }
        return "unknown";
    }

    private static String getManufacturer() {
        String manufacturer = null;
        if ((manufacturer = Build.MANUFACTURER.replaceAll(" +", "")) != null) {
            return manufacturer.toLowerCase(Locale.US);
        }
        return "unknown";
    }

    public static int getStreamType() {
        String m = getDeviceModel();     //设备型号
        String b = getBrand();           //品牌

        // Voice-call stream by default; every xiaomi device, and only the listed sony and huawei
        // models, use the music stream instead.
        int streamType = AudioManager.STREAM_VOICE_CALL;

        if ("xiaomi".equals(b)) {           //小米
            streamType = AudioManager.STREAM_MUSIC;
        } else if ("sony".equals(b)) {      //索尼
            String[] arrStr = {"l36h"};
            for (String listedModel : arrStr) {
                if (listedModel.equals(m)) {
                    streamType = AudioManager.STREAM_MUSIC;
                    break;
                }
            }
        } else if ("huawei".equals(b)) {
            // G520:HuaweiG520-0000
            String[] arrStr = {"huaweig520-0000"};
            for (String listedModel : arrStr) {
                if (listedModel.equals(m)) {
                    streamType = AudioManager.STREAM_MUSIC;
                    break;
                }
            }
        }

        return streamType;
    }

    public static boolean checkCameraHardware() {
        // Returns false when no context is available rather than throwing.
        if (ZalveTo.getContext() != null
                && ZalveTo.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }
}
