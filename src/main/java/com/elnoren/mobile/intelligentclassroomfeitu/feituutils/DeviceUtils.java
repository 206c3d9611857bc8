/*
 * Static helpers used around the app: parsing a URL-style query string into a map, formatting a
 * millisecond count as a clock time, reading a system property through the getprop shell command,
 * showing and hiding the soft keyboard, checking overlay and storage permissions, probing internet
 * reachability and reading the current Wi-Fi SSID. The methods share no state, and the checks
 * return small integer codes rather than booleans.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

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

import app.control.ClientApplication;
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

public class DeviceUtils {
	public static final String TAG = "b";

	/**
	 * Returns the text between the first '?' and the next '?' (or the end) after trimming, e.g.
	 * "page?x=1&y" gives "x=1&y"; for "page?" or a string with no '?', split yields one element
	 * and null is returned.
	 */
	public static String extractQuery(String source){
		source = source.trim();
		String[] temp = source.split("[?]");
		if(source.length() > 1 && temp.length > 1){
			String src = temp[1];
			if(src != null){
				return src;
			}
		}
		return null;
	}

	/**
	 * Splits the query on '&' and each pair on '='. Only the first two pieces are kept, so "a=b=c"
	 * maps a to "b"; a bare key like "y" maps to ""; empty pairs from "&&" are dropped; a repeated
	 * key keeps its last value. An absent query gives an empty map, never null.
	 */
	public static Map<String, String> parseQueryParams(String source){
		Map<String, String> map = new HashMap<>();
		String query = extractQuery(source);
		if(query == null) return map;
		
		String pairs[] = query.split("[&]");
		for (String pair : pairs) {
			String param[] = pair.split("[=]");
			if(param.length > 1){
				String key = param[0];
				String value = param[1];
				map.put(key, value);
			}else{
				String key = param[0];
				if(!"".equals(key)){
					map.put(key, "");
				}
			}
		}
		return map;
	}
	
	/**
	 * The int is boxed and formatted as milliseconds in GMT, so 3723000 gives "01:03:43"; since HH
	 * is hour of day, 90000000 (25 hours) shows as "01:00:00".
	 */
	public static String formatDuration(int duration) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm:ss");
		dateFormat1.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		return dateFormat1.format(duration);
	}

	/**
	* 通过shell命令获取系统属性，如"getprop ro.version.name"
	* @param pPropName 属性名
	* @return 属性值, 失败时为null
	*/
	public static String getSystemProperty(String pPropName) {
		Process lProcess = null;
		BufferedReader reader = null;
		try {
			lProcess = Runtime.getRuntime().exec("getprop " + pPropName);
			reader = new BufferedReader(new InputStreamReader(lProcess.getInputStream()), 1024);
			// Only the first output line is returned; readLine gives null when the command prints
			// nothing.
			String lPropName = reader.readLine();
			return lPropName;
		} catch (IOException e) {
			Log.e(TAG, "Unable to read sysprop " + pPropName, e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception while closing InputStream", e);
				}
			}
		}
	}

	/**
	 * Makes the field focusable, focuses it and asks for the keyboard at once, then repeats the
	 * request once 500 ms later from a Timer task.
	 */
	public static void showKeyboard(final EditText aEditText) {
		aEditText.setFocusableInTouchMode(true);
		aEditText.setFocusable(true);
		aEditText.setClickable(true);
		aEditText.requestFocus();
		InputMethodManager lImm = (InputMethodManager) aEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		lImm.showSoftInput(aEditText, 0);
		final Timer lTimer = new Timer();
		lTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager lImm = (InputMethodManager) aEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				lImm.showSoftInput(aEditText, 0);
				Log.e("test_input", "showSoftInput");
				// Cancelling inside the task ends the Timer's background thread after its single
				// run.
				lTimer.cancel();
			}
		}, 500);
	}

	/** 需要悬浮窗权限.
        Android 6.0后使用自带系统接口
        @return 0=不需要, 1=需要
    */
	public static int needsOverlayPermission(){
		// Below API 23 there is no runtime overlay check, so 0 is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean canDrawOver=Settings.canDrawOverlays(ClientApplication.getInstance().getApplicationContext());
			if(!canDrawOver){
				return 1;
			}else{
				return 0;
			}
		}
		return 0;
	}

	/** 网络检测
        @return 0=正常, 1=未获取到数据流, 2=网络异常
    */
	public static int checkNetwork(){
		// The stream is opened only to prove a connection and is closed unread; any exception,
		// such as a DNS error or timeout, is reported as 2.
		try {
			URL nativeURL = new URL("http://www.baidu.com") ;
			InputStream lStream = nativeURL.openStream();
			if(lStream != null){
				try {
					lStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception while closing InputStream", e);
				}
				Log.e(TAG,"checkNet() network is ok");
				return 0;
			}else{
				return  1;
			}
		} catch (Exception e){
			Log.e(TAG,"checkNet() network is bad, catch Exception="+e);
			return 2;
		}
	}

	/*检查存储读写权限，SDK版本低于23时直接返回0。
            返回值: 0=已授权, 1=读权限未授予, 2=写权限未授予*/
	@SuppressLint("NewApi")
	public static int checkStoragePermission(Activity activity){
		// Read is tested before write, so a missing write permission yields 2 even when read is
		// also missing; 1 comes back only when read is denied and write granted.
		int rstCode=1;

		if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
			return 0;
		}

		if(activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
			rstCode = 0;
		}
		if(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			rstCode = 2;
		}

		Log.e(TAG,"checkReadExternalPermission() rstCode="+rstCode);
		return rstCode;
	}

	/**
	 * Does nothing if either argument is null; hides the keyboard for the window the view is
	 * attached to.
	 */
	public static void hideKeyboard(Context context, View view){
		if(context != null && view != null){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 获取当前连接的网络名
        @return ssid, never be null.
    */
	public static String getWifiSsid(Context context){
		String rst=null;
		Log.e(TAG, "getWIFISSID() enter. who="+ LogHelper.getCallerName(2));

		// API 26 and below, or 28, read the WifiManager SSID and strip quotes; 27 uses the active
		// network's extra info, also stripped; 29 and up return the WifiManager SSID with its
		// quotes.
		if(Build.VERSION.SDK_INT<=26 || Build.VERSION.SDK_INT==28){
			Log.e(TAG, "getWIFISSID() SDK_INT<=26 || SDK_INT==28, SDK_INT="+Build.VERSION.SDK_INT);
			WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo   wifiinfo   =   (wifiManager==null?null:wifiManager.getConnectionInfo());
			if(wifiinfo != null){
				rst = wifiinfo.getSSID().replace("\"", "");
			}
		}else if(Build.VERSION.SDK_INT==27){
			Log.e(TAG, "getWIFISSID() SDK_INT==27");
			ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getActiveNetworkInfo();
			if (mWifi != null && mWifi.isConnected() && (mWifi.getExtraInfo() != null)){
				rst=mWifi.getExtraInfo().replace("\"", "");
			}
		}else{
			Log.e(TAG, "getWIFISSID() SDK_INT(else)=="+Build.VERSION.SDK_INT);
			WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo   wifiinfo   =   (wifiManager==null?null:wifiManager.getConnectionInfo());
			if(wifiinfo != null){
				rst = wifiinfo.getSSID();
			}
		}

		// Callers get a non-null result: with no SSID found the literal "NULL" is returned.
		if(rst == null){
			rst = "NULL";
		}

		Log.e(TAG, "getWIFISSID() exit, ssid="+rst);
		return rst;
	}
}
