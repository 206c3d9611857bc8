package com.calvodor.sdkbase;

import android.content.Context;
import android.util.Log;

import com.calvodor.sdkbase.interfaces.ZalveToLogCallBack;

/**
 * The chat and call SDK's log: lines go to the Android log when debugging is on, and to the callback the app set,
 * whatever the debug switch says. Levels are android.util.Log's (VERBOSE 2 ... ERROR 6).
 */
public class ZalveToLog {

    public static boolean debug = true;
    public static Context context;
    public static ZalveToLogCallBack logCallBack;

    public static void setContext(Context c) {
        context = c;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setZalveToLogCallBack(ZalveToLogCallBack callBack) {
        logCallBack = callBack;
    }

    public static void log(int level, String tag, String msg) {
        if (debug) {
            Log.println(level, tag == null ? "ZalveTo" : tag, String.valueOf(msg));
        }
        ZalveToLogCallBack callBack = logCallBack;
        if (callBack != null) {
            callBack.onLog(level, tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }
}
