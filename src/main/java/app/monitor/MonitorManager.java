package app.monitor;

import android.content.Context;

/**
 * Shared state of the user-event monitor: the application context the recorder, the store and
 * the uploader work with, and how many events are cached per user before an upload.
 */
public final class MonitorManager {

    public static Context context;
    public static Context appContext;
    public static int limitNum = 50;

    private MonitorManager() {
    }

    public static synchronized void init(Context ctx) {
        if (appContext == null && ctx != null) {
            appContext = ctx.getApplicationContext();
            context = appContext;
        }
    }
}
