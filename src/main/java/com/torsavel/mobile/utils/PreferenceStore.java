/*
 * Stores every value as a string in a private SharedPreferences file and converts it back on read,
 * based on the runtime type of the default value passed in. The SharedPreferences instance is
 * opened once by getPrefs and cached in a static field. Methods that take no Context get one from
 * ClientApplication.getInstance().
 */
package com.torsavel.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.control.ClientApplication;

public class PreferenceStore {
    /**
     * Set by the first getPrefs call; Contexts passed in later are not used.
     */
    public static SharedPreferences prefs = null;
    public static final String PREFS_NAME = "TouPingTransmit";

    public static boolean getBoolean(String key) {
        return getValue(key, false);
    }

    public static int getInt(String key) {
        return getValue(key, 0);
    }

    public static String getString(String key) {
        Context context = ClientApplication.getInstance().getApplicationContext();
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, "");
    }

    public static<T> T getValue(String key, T defaultValue) {
        return getValue(ClientApplication.getInstance().getApplicationContext(), key, defaultValue);
    }

    /**
     * The default, turned into text, is also the fallback string, so getInt on a missing key
     * parses "0" into 0. A Boolean default turns any text other than "true" (ignoring case) into
     * false. A numeric default throws NumberFormatException on text such as "abc". A null default
     * or an unsupported type such as Short leaves valObj null, so the default is returned and the
     * stored text is ignored.
     */
    public static<T> T getValue(Context context, String key, T defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        String stored = prefs.getString(key, "" + defaultValue);

        Object valObj = stored;
        Class<?> type = null ;
        if (defaultValue != null) {
            type = defaultValue.getClass();
        } else {
            type = String.class;
        }

        if (defaultValue instanceof String) {
            T val = (T)((String) type.cast(stored));
            valObj = val;
        } else if (defaultValue instanceof Boolean) {
            stored = ((Boolean) Boolean.parseBoolean(stored)).toString();
            valObj = (T) (Boolean) Boolean.parseBoolean(stored);
            valObj = (T) type.cast(valObj);
        } else if (defaultValue instanceof Integer) {
            stored = ((Integer) Integer.parseInt(stored)).toString();
            valObj = (T) (Integer) Integer.parseInt(stored);
            valObj = (T) type.cast(valObj);
        } else if (defaultValue instanceof Double) {
            stored = ((Double) Double.parseDouble(stored)).toString();
            valObj = (T) (Double) Double.parseDouble(stored);
            valObj = (T) type.cast(valObj);
        } else if (defaultValue instanceof Float) {
            stored = ((Float) Float.parseFloat(stored)).toString();
            valObj = (T) (Float) Float.parseFloat(stored);
            valObj = (T) type.cast(valObj);
        } else if (defaultValue instanceof Long) {
            stored = ((Long) Long.parseLong(stored)).toString();
            valObj = (T) (Long) Long.parseLong(stored);
            valObj = (T) type.cast(valObj);
        } else {
            valObj = null;
        }


        if (valObj != null) {
            return (T)valObj;
        } else {
            return defaultValue;
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            Context appContext = context.getApplicationContext();
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static void put(String key, Object value) {
        putValue(ClientApplication.getInstance().getApplicationContext(), key, value);
    }
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A null value is saved as the text "null". commit writes synchronously, and its success
        // result is not checked.
        editor.putString(key, "" + value);
        editor.commit();

    }
}
