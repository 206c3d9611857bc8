/*
 * Collects device and environment facts for an Android app: system properties and HarmonyOS
 * detection read through reflection, package label and info, storage base and log directories,
 * camera facing groups, and wired and Bluetooth audio output state. getDeviceInfo combines
 * getCameraInfo, isHarmonyOs, getPlatformVersion and Build fields into one comma-separated line,
 * and getLogDirectory builds on getBaseDirectory's trailing slash. isBluetoothOn chains
 * isBluetoothDeviceConnected, which can fall back to isBluetoothAudioConnected, with
 * hasBluetoothAudioDevice. Every method is static and keeps no state, and many lookups catch their
 * failures and return null, false or a default instead of throwing.
 */
package app.util8;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import util.log.Logger2;

public class SystemInfoUtils {
    /**
     * 鸿蒙系统代码
     */
    private static final String VERSION_PROPERTY_HARMONY_STRING = "hw_sc.build.platform.version";

    /**
     * Returns the HarmonyOS platform version property, or an empty string when getSystemProperty
     * finds no value or fails.
     */
    public static String getPlatformVersion() {
        String propertyValue = SystemInfoUtils.getSystemProperty(VERSION_PROPERTY_HARMONY_STRING, "");
        return propertyValue;
    }

    /**
     * 获取当前应用程序名
     *
     * @return
     */
    public static String getAppName(Context context) {
        String appName;

        // getPackageInfo returns null when its lookup throws, and the app name is then null too.
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return null;
        }

        try {
            // labelRes is 0 when the app has no label resource, and getString(0) then throws
            // Resources.NotFoundException, so the catch below returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return appName;
    }

    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String key, String defaultValue) {
        // Starts from the default so that any failure inside the try leaves the default as the
        // result.
        String value = defaultValue;
        try {
            String sp = "android.os.SystemProperties";
            String methodName = "get";
            // android.os.SystemProperties is not in the public SDK, so its get(String) is looked
            // up by name; a missing class or method throws into the empty catch below.
            Class<?> sysprop = Class.forName(sp);
            Method method = sysprop.getDeclaredMethod(methodName, String.class);
            // get is static, so the receiver passed to invoke is ignored and the key alone decides
            // the result.
            value = (String) method.invoke(sysprop, key);
            // Whatever MeetingIdUtils.isEmpty reports as empty is swapped for the caller's
            // default.
            if (MeetingIdUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable tr) {
        }
        return value;
    }

    /**
     * 获取摄像头信息
     *
     * @param context
     * @return
     */
    public static String getCameraInfo(Context context) {
        // Sorts camera ids into front, back and external lists by lens facing, then formats each
        // non-empty list as a group inside "CameraIds{...}".
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        //前
        List<String> frontCameraIds = new ArrayList<>();
        //后
        List<String> backCameraIds = new ArrayList<>();
        //外
        List<String> externalCameraIds = new ArrayList<>();
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            for (int i = 0; i < cameraIds.length; i++) {
                CameraCharacteristics cameraCharacteristics = cameraManager
                        .getCameraCharacteristics(cameraIds[i]);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera that reports no LENS_FACING value is skipped and appears in no group.
                if (facing == null) {
                    continue;
                }
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    frontCameraIds.add(cameraIds[i]);
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    backCameraIds.add(cameraIds[i]);
                } else if (facing == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                    externalCameraIds.add(cameraIds[i]);
                }
            }
            // Each group's ids are joined with commas, and the last comma is replaced by "]," to
            // separate groups; for example, back ids 0 and 2 produce " back[0,2],".
            StringBuffer buffer = new StringBuffer();
            buffer.append("CameraIds{");
            if (frontCameraIds.size() > 0) {
                buffer.append("front[");
                for (String id : frontCameraIds) {
                    buffer.append(id).append(",");
                }
                buffer.deleteCharAt(buffer.length() - 1).append("],");
            }
            if (backCameraIds.size() > 0) {
                buffer.append(" back[");
                for (String id : backCameraIds) {
                    buffer.append(id).append(",");
                }
                buffer.deleteCharAt(buffer.length() - 1).append("],");
            }
            if (externalCameraIds.size() > 0) {
                buffer.append(" external[");
                for (String id : externalCameraIds) {
                    buffer.append(id).append(",");
                }
                buffer.deleteCharAt(buffer.length() - 1).append("],");
            }
            // Removes the comma after the last group, e.g. "CameraIds{front[1], back[0]," becomes
            // "CameraIds{front[1], back[0]}", closing the brace opened at the start. With
            // no cameras nothing is removed, giving "CameraIds{}".
            if (buffer.charAt(buffer.length() - 1) == ',') {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            buffer.append("}");
            return buffer.toString();
        } catch (Exception ex) {
        }
        // Reached only when listing or reading cameras throws, for example a camera access error;
        // getDeviceInfo then leaves out the camera entry.
        return null;
    }

    /**
     * 判断当前系统是否为“鸿蒙系统”
     *
     * @return
     */
    public static boolean isHarmonyOs() {
        // Loads the BuildEx class by name and calls its static getOsBrand; a missing class or a
        // null brand throws, the Throwable is caught, and the answer is false.
        try {
            Class<?> util = Class.forName("com.huawei.system.BuildEx");
            //反射
            Method method = util.getMethod("getOsBrand");
            //得到os的值
            Object invoke = method.invoke(util);
            String osBrand = invoke.toString();
            // The brand is compared ignoring case, so "harmony" or "HARMONY" also count.
            return "Harmony".equalsIgnoreCase(osBrand);
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getLogDirectory(Context context) {
        // Relies on getBaseDirectory ending with "/", so a base of ".../files/" yields
        // ".../files/rkSdkLog/".
        return String.format("%srkSdkLog/", getBaseDirectory(context));
    }

    /**
     * 获取当前应用程序信息
     *
     * @return
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Stays null when the package manager throws, so callers such as getAppName must check for
        // null.
        PackageInfo packageInfo = null;

        PackageManager pkManager = context.getPackageManager();
        try {
            packageInfo = pkManager.getPackageInfo(context.getPackageName(), //应用程序包名
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return packageInfo;
    }

    public static String getBaseDirectory(Context context) {
        // 期望目录位于外部公共存储（如果存在且有效），内部存储始终作为后备
        String baseDirPath;

        // Without a context no app-specific directory can be requested, so the public external
        // storage root plus "rkdemo/" is used instead.
        if (context == null) {
            baseDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkdemo/";
            return baseDirPath;
        }

        File candidatePrefix;

        // App-specific external storage is tried when external storage is mounted or is built in
        // rather than removable; only removable storage that is not mounted sends it straight to
        // internal files.
        final boolean externalStorageUsable = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
        if (externalStorageUsable || !Environment.isExternalStorageRemovable()) {
            // getExternalFilesDir can return null, in which case internal files are used.
            candidatePrefix = context.getExternalFilesDir(null);
        } else {
            candidatePrefix = context.getFilesDir();
        }
        if (candidatePrefix == null) {
            candidatePrefix = context.getFilesDir();
        }
        baseDirPath = candidatePrefix.getPath();

        // A File path carries no trailing separator, so one is appended; getLogDirectory joins its
        // folder name directly onto this path.
        if (!baseDirPath.endsWith("/")) {
            baseDirPath += "/";
        }

        return baseDirPath;
    }

    /**
     * 获取设备信息
     * @param context
     * @return
     */
    public static String getDeviceInfo(Context context) {
        // Builds one line of "label=value" pairs separated by ", ", in a fixed order: Android ID,
        // optional HarmonyOS version, hardware, release, SDK string and level, brand, model, build
        // id, manufacturer, optional camera groups, then both screen densities.
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        conn.getActiveNetworkInfo();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        StringBuffer sb = new StringBuffer();

        sb.append("android_id="+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // The OS entry appears only on HarmonyOS, as "HarmonyOs " followed by the platform
        // version, which is empty if the property is missing.
        if (isHarmonyOs()) {
            sb.append(", 操作系统=");
            sb.append("HarmonyOs ");
            sb.append(SystemInfoUtils.getPlatformVersion());
        }
        sb.append(", 处理器=");
        sb.append(Build.HARDWARE);
        sb.append(", 系统版本=");
        sb.append(Build.VERSION.RELEASE);
        sb.append(", 系统SDK版本值=");
        sb.append(Build.VERSION.SDK);
        sb.append(", 系统的API级别=");
        sb.append(Build.VERSION.SDK_INT);
        sb.append(", 设备品牌=");
        sb.append(Build.BRAND);
        sb.append(", 手机型号=");
        sb.append(Build.MODEL);
        sb.append(", 设备版本号=");
        sb.append(Build.ID);
        sb.append(", 设备制造商=");
        sb.append(Build.MANUFACTURER);

        /** 摄像头信息*/
        String cameraInfo = getCameraInfo(context);
        // getCameraInfo returns null when the camera lookup fails, and the entry is then dropped
        // rather than printed as null.
        if (cameraInfo != null) {
            sb.append(", 摄像头信息=");
            sb.append(cameraInfo);
        }

        // density is the scale factor and densityDpi the dots per inch; for example, 2.0 pairs
        // with 320 on a screen at twice the 160 dpi baseline.
        sb.append(", 屏幕密度(像素比例)=");
        sb.append(dm.density);

        sb.append(", 屏幕密度(每寸像素)=");
        sb.append(dm.densityDpi);

        return sb.toString();
    }

	/**
	 * 判断蓝牙音频输出状态
	 */
	public static boolean isBluetoothAudioConnected(Context context) {
        // Lists output audio devices when the API level is 23 or above and the device has audio
        // output; on older levels, or without that feature, it falls back to the AudioManager SCO
        // and A2DP flags.
        PackageManager packageManager = context.getPackageManager();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= 23 && packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)) {
			//Bluetooth:
			//AudioDeviceInfo.TYPE_BLUETOOTH_A2DP = 8，AudioDeviceInfo.TYPE_BLUETOOTH_SCO = 7
			AudioDeviceInfo[] deviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
			Logger2.log(3, "RKConfSystemInfoUtils", String.format("isBluetoothOpen-1--get deviceList size: %d", deviceList.length));
			// Returns on the first Bluetooth SCO or A2DP output; other device types are only
			// logged, and if none match the method ends with false.
			for (AudioDeviceInfo device : deviceList) {
				int type = device.getType();
				if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {

					Logger2.log(3, "RKConfSystemInfoUtils", String.format("isBluetoothOpen-1--connected--device item info, type: %d",  device.getType()));


					return true;
				} else {

					Logger2.log(3, "RKConfSystemInfoUtils", String.format("isBluetoothOpen-1--device item info, type: %d",  device.getType()));
				}
			}
		} else {
            //Bluetooth:
            boolean bluetoothScoOn = audioManager.isBluetoothScoOn();
            boolean bluetoothA2dpOn = audioManager.isBluetoothA2dpOn();

            Logger2.log(3, "RKConfSystemInfoUtils", String.format("isBluetoothOpen-1--audioManager.isBluetoothScoOn(): %s, audioManager.isBluetoothA2dpOn(): %s",
                    bluetoothScoOn,
                    bluetoothA2dpOn));
            // Either route, SCO or A2DP, is enough to report Bluetooth audio.
            if (bluetoothScoOn || bluetoothA2dpOn) {
                return true;
            }
		}

		
		return false;
	}

    /**
     * 判断蓝牙和耳机状态
     *
     * @return
     */
    public static boolean isBluetoothDeviceConnected(Context context) {
        // With no adapter, or with the adapter switched off, no device can be connected, so the
        // bonded devices are not examined.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return false;
        }
        //蓝牙设备
        boolean isBlueToothOpen = false;
        // Only bonded devices are checked, and each is asked through the hidden isConnected method
        // whether it is currently connected.
        try {
            Set<BluetoothDevice> deviceList = mBluetoothAdapter.getBondedDevices();
            Logger2.log(3, "RKConfSystemInfoUtils", String.format("isBluetoothOpen-2--get deviceList size: %d", deviceList.size()));
            for (BluetoothDevice device : deviceList) {
                // isConnected 是隐藏方法，需通过反射调用
                Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected",
                        (Class[]) null);
                isConnectedMethod.setAccessible(true);
                boolean isConnected = (Boolean) isConnectedMethod.invoke(device, (Object[]) null);
                if (isConnected) {
                    int majorClass = device.getBluetoothClass().getMajorDeviceClass();
                    int deviceClass = device.getBluetoothClass().getDeviceClass();
                    int type = device.getType();
                    String name = device.getName();
                    String info;
                    // Only connected devices in the audio/video major class set the result, but
                    // the loop keeps going so every connected device is logged.
                    if (majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                        //获取配对设备耳机连接状态/类型：
                        isBlueToothOpen = true;
                        info = String.format("isBluetoothOpen-2--has connected--device item info, type: %d, name: %s，" +
                                        " majorClass: %d, deviceClass: %d"
                                , type, name, majorClass, deviceClass);
                    } else {
                        info = String.format("isBluetoothOpen-2--connected--device item info, type: %d, name: %s，" +
                                        " majorClass: %d, deviceClass: %d"
                                , type, name, majorClass, deviceClass);
                    }
                    Logger2.log(3, "RKConfSystemInfoUtils", info);
                }
            }
            return isBlueToothOpen;
        } catch (Exception e) {
            Logger2.log(6, "RKConfSystemInfoUtils", String.format("isBluetoothOpen-2--exception info: %s", e.getMessage()));
            // Any exception here, such as the reflective lookup of isConnected failing, falls back
            // to the audio-output check so the caller still gets an answer.
            return isBluetoothAudioConnected(context);
        }
    }

    /**
	 * 返回值：true=蓝牙连接，false=蓝牙断开
	 * @param context
	 * @return
	 */
	public static boolean isBluetoothOn(Context context) {
        // True when a bonded audio device is connected or a Bluetooth-type audio output is
        // present; the second check runs only if the first is false.
        boolean deviceConnected = isBluetoothDeviceConnected(context);


        boolean result = deviceConnected || SystemInfoUtils.hasBluetoothAudioDevice(context);

        return result;
	}

    /**
     * 【蓝牙】
     *
     * @param context
     * @return
     */
    public static boolean hasBluetoothAudioDevice(Context context) {
        boolean hasBluetooth = false;
        // From API 23 the current outputs are scanned for SCO or A2DP, stopping at the first
        // match, and unlike isBluetoothAudioConnected the audio output feature is not required;
        // earlier versions ask the adapter whether the headset profile is connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //AudioDeviceInfo.TYPE_BLUETOOTH_A2DP = 8，AudioDeviceInfo.TYPE_BLUETOOTH_SCO = 7
            AudioDeviceInfo[] deviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (deviceList != null) {
                for (AudioDeviceInfo device : deviceList) {
                    //Bluetooth://AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    if (AudioDeviceInfo.TYPE_BLUETOOTH_SCO == device.getType()
                            //AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                            || AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == device.getType()) {
                        hasBluetooth = true;
                        break;
                    }
                }
            }
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without a Bluetooth adapter leaves the result false.
            if (bluetoothAdapter != null) {
                if (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                    hasBluetooth = true;
                }
            }
        }

        return hasBluetooth;
    }

	/**
	 * 判断有线耳机连接
	 */
    public static boolean isHeadsetConnected(Context context) {
        PackageManager packageManager = context.getPackageManager();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Uses the same split as isBluetoothAudioConnected: device listing on API 23 and above
        // with audio output, otherwise the AudioManager wired headset flag.
        if (Build.VERSION.SDK_INT >= 23 && packageManager.hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            // A wired headset, which has a microphone, and wired headphones, which have none, both
            // count as connected.
            for (AudioDeviceInfo device : devices) {
                int deviceType = device.getType();
                if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    String type = String.format("isHeadsetOpen--deviceType=%d  AudioDeviceInfo.TYPE_WIRED_HEADSET", deviceType);
                    Logger2.log(3, "RKConfSystemInfoUtils", type);
                    return true;
                } else if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    String type = String.format("isHeadsetOpen--deviceType=%d  AudioDeviceInfo.TYPE_WIRED_HEADPHONES", deviceType);
                    Logger2.log(3, "RKConfSystemInfoUtils", type);
                    return true;
                }
            }
        } else {
            boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
            Logger2.log(3, "RKConfSystemInfoUtils", String.format("isBluetoothOpen--audioManager.isWiredHeadsetOn(): %s", isWiredHeadsetOn));
            return isWiredHeadsetOn;
        }
        // Reached only from the device-listing branch when no wired output was found.
        return false;
    }

}
