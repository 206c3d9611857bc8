/*
 * Static helpers returning the app's package name and the device's OS name, Android release
 * string, manufacturer and model as read from android.os.Build.
 */
package com.calvodor.sdkbase.util;

import android.content.Context;
import android.os.Build;

/** Device facts the SDK reports when it signs in. */
public class SystemInfo {

	public static String getPackage(Context context) {
		return context.getPackageName();
	}

	public static String getOsName() {
		return "android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
