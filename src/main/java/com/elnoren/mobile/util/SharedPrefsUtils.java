/*
 * Reads and writes key-value settings in one private SharedPreferences file named by PREF_NAME.
 * Writes come in two forms: remove, clearAll and putValue queue the change through
 * EditorCompat.apply, which uses Editor.apply when reflection finds it and commit otherwise, while
 * removeSync, putInt2 and putString2 write with commit and wait for it. The getters taking a
 * default return that default when the context is null; getValue returns null instead.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 
 * SharedPreferences工具类
 */
public class SharedPrefsUtils {
	// 统一保存到share_common_data.xml
	public static final String PREF_NAME = "share_common_data";

	public static void remove(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.remove(key);
		EditorCompat.apply(editor);
	}

	/**
	 * 同步删除
	 */
	public static void removeSync(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 有异常返回null
	 */
	public static Object getValue(Context context, String key, Object defaultValue) {
		if (context == null) {
			return null;
		}
		try {
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// The type of defaultValue picks the getter, e.g. an Integer default reads with
			// getInt; a null default or any other type returns null, and a stored value of a
			// different type throws ClassCastException, caught here, also giving null.
			if (defaultValue instanceof String) {
				return pref.getString(key, (String) defaultValue);
			} else if (defaultValue instanceof Integer) {
				return pref.getInt(key, (Integer) defaultValue);
			} else if (defaultValue instanceof Boolean) {
				return pref.getBoolean(key, (Boolean) defaultValue);
			} else if (defaultValue instanceof Float) {
				return pref.getFloat(key, (Float) defaultValue);
			} else if (defaultValue instanceof Long) {
				return pref.getLong(key, (Long) defaultValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void clearAll(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.clear();
		EditorCompat.apply(editor);
	}

	public static void putValue(Context context, String key, Object object) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// A null value removes the key; types with no typed setter are stored as their toString()
		// text, so they read back only as a String.
		if (object == null) {
			editor.remove(key);
		} else if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}
		EditorCompat.apply(editor);
	}

	public static boolean contains2(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.contains(key);
	}

	public static void putInt2(Context context, String key, int value) {
		// A null context skips the write silently.
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			pref.edit().putInt(key, value).commit();
		}
	}

	public static int getInt2(Context context, String key, int defValue) {
		// Starts at the default so a null context returns it unchanged.
		int value = defValue;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			value = pref.getInt(key, defValue);
		}
		return value;
	}

	public static void putString2(Context context, String key, String value) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			pref.edit().putString(key, value).commit();
		}
	}

	public static String getString6(Context context, String key, String defValue) {
		String value = defValue;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			value = pref.getString(key, defValue);
		}
		return value;
	}

	public static Map<String, ?> getAll2(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getAll();
	}

	public static long getLong2(Context context, String key, long defValue) {
		long value = defValue;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			value = pref.getLong(key, defValue);
		}
		return value;
	}

	/**
	 * 用于兼容本地SharedPreferences未生成Editor.apply()时，调用不到apply的情况
	 */
	public static class EditorCompat {
		/**
		 * Looked up once when the class initializes, so later apply calls skip the reflection
		 * search.
		 */
		public static final Method APPLY_METHOD = findApplyMethod();

		static public void apply(SharedPreferences.Editor editor) {
			try {
				if (APPLY_METHOD != null) {
					APPLY_METHOD.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
				// 回退到 commit()
			} catch (IllegalAccessException e) {
				// 回退到 commit()
			} catch (InvocationTargetException e) {
				// 回退到 commit()
			}
			// Reached when APPLY_METHOD is null or the reflective call threw; commit writes
			// synchronously, so the edit is still saved.
			editor.commit();
		}

		public static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				// getMethod finds only public methods; when apply is absent this returns null and
				// every write goes through commit.
				return cls.getMethod("apply");
			} catch (NoSuchMethodException e) {
				// 不支持 apply()
			}
			return null;
		}
	}
}
