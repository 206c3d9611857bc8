package app.permission;

import android.content.Context;

/**
 * The permission a sender must hold for the app's dynamically registered receivers; the app
 * declares it (signature level) and holds it itself.
 */
public final class BroadcastPermissions {

    public static final String SUFFIX = ".permission.APP_BROADCAST";

    private BroadcastPermissions() {
    }

    public static String getBroadcastPermission(Context context) {
        return context.getPackageName() + SUFFIX;
    }
}
