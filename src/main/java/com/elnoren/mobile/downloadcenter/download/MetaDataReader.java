/*
 * Reads values from this app's manifest meta-data. Each typed getter calls readMetaValue and casts
 * the raw Bundle value, so a stored value of another type throws ClassCastException.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;
import android.content.pm.PackageManager;

public class MetaDataReader {
    public static Object getMetaValue(Context context, String key) {
        return readMetaValue(context, key);
    }

    public static Boolean getMetaBoolean(Context context, String key) {
        return (Boolean) readMetaValue(context, key);
    }

    public static int getMetaInt(Context context, String key) {
        return ((Integer) readMetaValue(context, key)).intValue();
    }

    public static String getMetaString(Context context, String key) {
        return (String) readMetaValue(context, key);
    }

    public static Object readMetaValue(Context context, String key) {
        try {
            // Without GET_META_DATA metaData is null. A missing key
            // returns null, which makes getMetaInt throw on unboxing.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
        } catch (PackageManager.NameNotFoundException unused) {
            // When the app's own package info cannot be found, this looks the same to callers as
            // an absent key.
            return null;
        }
    }
}
