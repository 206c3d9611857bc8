package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;
import android.content.pm.PackageManager;

public class MetaDataReader {
    public static Object getMetaValue(Context context, String str) {
        return readMetaValue(context, str);
    }

    public static Boolean getMetaBoolean(Context context, String str) {
        return (Boolean) readMetaValue(context, str);
    }

    /**
     * Throws NullPointerException when the key is absent and ClassCastException when the value is
     * not an Integer.
     */
    public static int getMetaInt(Context context, String str) {
        return ((Integer) readMetaValue(context, str)).intValue();
    }

    public static String getMetaString(Context context, String str) {
        return (String) readMetaValue(context, str);
    }

    public static Object readMetaValue(Context context, String str) {
        try {
            // Flag 128 is PackageManager.GET_META_DATA; without it metaData is null. A missing key
            // returns null, which makes getMetaInt throw on unboxing.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData.get(str);
        } catch (PackageManager.NameNotFoundException unused) {
            return null;
        }
    }
}
