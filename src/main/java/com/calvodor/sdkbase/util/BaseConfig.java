/*
 * Wraps one private preferences file in a lazily made singleton: getters return the given default
 * for an absent key, and each put or remove applies one change. The first getInstance reads
 * ZalveToImpl.context, so that must be set before it.
 */
package com.calvodor.sdkbase.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvodor.sdkbase.impl.ZalveToImpl;

/** The SDK's stored settings of the signed-in account (session, hosts, limits, push ids), in one preferences file. */
public class BaseConfig {
	private static final String PREFS_NAME = "zalveto_base_config";
	private static BaseConfig mInstance;

	private final SharedPreferences prefs;

	private BaseConfig(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized BaseConfig getInstance() {
		if (mInstance == null) {
			mInstance = new BaseConfig(ZalveToImpl.context);
		}
		return mInstance;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void put(String key, String value) {
		// apply updates memory at once and writes to disk in the background, so a following get
		// sees the value before it is saved.
		prefs.edit().putString(key, value).apply();
	}

	public void put(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void put(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}

	public void clear() {
		prefs.edit().clear().apply();
	}
}
