/*
 * Provides a stable per-install string id and integer id. Each is loaded once into a static field
 * from the appProfile preferences, or created and saved there when absent. init loads both; the
 * getters only return what was loaded, so before init getUniqueId is null and getUniqueInteger is
 * 0. Double-checked locking on the class with volatile fields stops concurrent callers from
 * creating two values.
 */
package app.zenvario;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.storage.AppPrefs;

import java.util.UUID;

public class DeviceIdentity {
    public static final String PREF_NAME = "appProfile";
    public static final String UNIQUE_ID_KEY = "uniqueId";
    public static final String INTEGER_ID_KEY = "SP_KEY_UNIQUE_INTEGER_ID";
    public volatile static String uniqueId;
    public volatile static int uniqueInteger;

    public static void loadUniqueId(Context context) {
        if(uniqueId == null) {
            synchronized (DeviceIdentity.class) {
                if(uniqueId == null) {
                    SharedPreferences preferences = AppPrefs.open(context, PREF_NAME).getDelegate();
                    String did = preferences.getString(UNIQUE_ID_KEY, null);
                    if(did == null) {
                        // Falls back to AppPrefs' own getString when the raw preferences lack the
                        // key.
                        did = AppPrefs.open(context, PREF_NAME).getString(UNIQUE_ID_KEY, null);
                    }
                    // A stored id shorter than 8 characters after trimming is replaced, e.g. "abc"
                    // becomes a new 32-character hex UUID with its dashes removed.
                    if(did == null || did.trim().length() < 8) {
                        did = UUID.randomUUID().toString().replaceAll("\\-", "");
                        // apply writes to disk in the background, while the new id is used in
                        // memory right away.
                        AppPrefs.open(context, PREF_NAME).getDelegate().edit().putString(UNIQUE_ID_KEY, did).apply();
                    }
                    uniqueId = did;
                }
            }
        }
    }

    public static void loadUniqueInteger(Context context) {
        // 0 doubles as "not loaded", so the field and the stored value are both checked against
        // it.
        if(uniqueInteger == 0) {
            synchronized (DeviceIdentity.class) {
                if(uniqueInteger == 0) {
                    SharedPreferences preferences = AppPrefs.open(context, PREF_NAME).getDelegate();
                    int did = preferences.getInt(INTEGER_ID_KEY, 0);
                    if(did == 0) {
                        did = AppPrefs.open(context, PREF_NAME).getInt(INTEGER_ID_KEY, 0);
                    }
                    if(did == 0) {
                        // Hashing the dashless UUID string can give any int, negative values
                        // included.
                        did = UUID.randomUUID().toString().replaceAll("\\-", "").hashCode();
                        AppPrefs.open(context, PREF_NAME).getDelegate().edit().putInt(INTEGER_ID_KEY, did).apply();
                    }
                    uniqueInteger = did;
                }
            }
        }
    }

    public static void init(@NonNull Context context) {
        loadUniqueId(context);
        loadUniqueInteger(context);
    }


    public static String getUniqueId() {
        return uniqueId;
    }

    public static String getUniqueIdString() {
        // Decimal text of the integer id, not of uniqueId; e.g. -12345 gives "-12345".
        return uniqueInteger + "";
    }

    public static int getUniqueInteger() {
        return uniqueInteger;
    }
}
