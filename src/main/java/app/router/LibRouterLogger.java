/*
 * Extends ARouter's DefaultLogger so its output carries the tag "LibRouter", and adds static
 * helpers that write debug, warn, info and error lines to Android's Log under that same tag.
 */
package app.router;

import android.util.Log;

import com.alibaba.android.arouter.utils.DefaultLogger;

/**
 * 日志类（入驻路由log）
 */
public class LibRouterLogger extends DefaultLogger {

    /**
     * 日志的tag
     */
    public static final String TAG = "LibRouter";

    public LibRouterLogger() {
        super(TAG);
    }

    /**
     * Builds a new logger on every call; no instance is cached or shared.
     */
    public static LibRouterLogger createLogger(){
        return new LibRouterLogger();
    }

    /**
     * debug日志
     */
    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /**
     * warn日志
     */
    public static void logWarn(String message) {
        Log.w(TAG, message);
    }

    /**
     * info日志
     */
    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    /**
     * error日志
     */
    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
