/*
 * Stores every preference as a string in one private SharedPreferences file and converts it back
 * by the type of the default given when reading. Writes store value + "" synchronously with
 * commit; reads parse the string as String, Boolean, Integer, Double, Float or Long. The instance
 * is cached in a static field on first use.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.content.Context;
import android.content.SharedPreferences;

import app.control.ClientApplication;

public class PreferenceHelper {
	public static SharedPreferences prefs;
	
	public final static String PREF_NAME="TouPingTransmit";
	
	/**
	 * 获取一个存储的boolean型的键值对
	 */
	public static boolean getBoolean(String key){
		return getValue(key, false);
	}
	
	public static int getInt(String key){
		return getValue(key, 0);
	}
	
	public static void saveValue(String key,Object value){
		writeValue(ClientApplication.getInstance().getApplicationContext(), key, value);
	}
	
	public static <T> T  getValue(String key,T defaultValue){
		return readValue(ClientApplication.getInstance().getApplicationContext(), key,defaultValue);
	}
		
	public static <T> T readValue(Context ctx, String key, T defaultValue) {
        SharedPreferences prefs = getPrefs(ctx);
        // The default is stringified as well, so a missing key parses back to it: getInt on an
        // absent key reads "0" and returns 0, a stored "7" returns 7. A non-numeric string under a
        // numeric default throws NumberFormatException; Boolean treats anything but "true" (any
        // case) as false.
        String ret = prefs.getString(key, defaultValue + "");

        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) (defaultValue != null ? defaultValue
                .getClass() : String.class);
        T v = null;

        if (defaultValue instanceof String) {
            v = clazz.cast(ret);
        } else if (defaultValue instanceof Boolean) {
            v = clazz.cast(Boolean.parseBoolean(ret));
        } else if (defaultValue instanceof Integer) {
            v = clazz.cast(Integer.parseInt(ret));
        } else if (defaultValue instanceof Double) {
            v = clazz.cast(Double.parseDouble(ret));
        } else if (defaultValue instanceof Float) {
            v = clazz.cast(Float.parseFloat(ret));
        } else if (defaultValue instanceof Long) {
            v = clazz.cast(Long.parseLong(ret));
        }
        // A null default or an unlisted type leaves v null, so the default itself is returned.
        if (v != null) {
            return v;
        }
        return defaultValue;
    }
	
	public static void writeValue(Context ctx, String key, Object value) {
		SharedPreferences prefs = getPrefs(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value + "");
		editor.commit();
	}
	
	public static SharedPreferences getPrefs(Context ctx){
		// Only the first context is used; later calls reuse the cached instance.
		if(null == prefs){
			prefs =  ctx.getApplicationContext().getSharedPreferences(PREF_NAME,
					Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	public static String getString4(String key) {
        return getPrefs(ClientApplication.getInstance().getApplicationContext()).getString(key, "");
    }
}
