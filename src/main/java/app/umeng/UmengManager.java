/*
 * Keeps an optional static UmengApi and forwards resume and pause events to it. Until setApi
 * supplies one, both calls do nothing; when one is set, each call runs inside
 * SafeRunner.runQuietly.
 */
package app.umeng;

import android.content.Context;

import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

public class UmengManager {
    public static UmengApi api;

    public static UmengApi getApi() {
        return api;
    }

    public static void onResume(Context context) {
        if (api != null) {
            SafeRunner.runQuietly(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    // getApi is read again inside the runnable, so the call uses the api current
                    // at run time rather than the one checked above.
                    getApi().onResume(context);
                }
            });
        }
    }

    public static void onPause(Context context) {
        if (api != null) {
            SafeRunner.runQuietly(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    getApi().onPause(context);
                }
            });
        }
    }

    public static void setApi(UmengApi api) {
        UmengManager.api = api;
    }
}
