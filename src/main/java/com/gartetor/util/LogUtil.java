package com.gartetor.util;

import android.content.Context;
import android.util.Log;

/** Debug lines of the upload and sync work, under the tag "app" or the one given. */
public class LogUtil {

    public static void log(Context context, String message) {
        log(context, message, "app");
    }

    public static void log(Context context, String message, String tag) {
        Log.d(tag == null ? "app" : tag, message == null ? "null" : message);
    }
}
