/*
 * Static facade that forwards each call to a VersionHelperBase method and converts the three
 * version-record readers' results into VersionInfo through VersionInfo.from. getVersionCode and
 * getCurrentVersionInfo are static synchronized, so they hold the VersionUtil class lock and never
 * run at the same time. The other methods take no lock.
 */
package app.version;

import android.content.Context;

import versioncore.VersionHelperBase;

public class VersionUtil extends VersionHelperBase {
    public static void init(Context context) {
        VersionHelperBase.init(context);
    }

    public static String getVersionName(Context context) {
        return VersionHelperBase.getVersionName(context);
    }

    public static String getVersionLabel(Context context) {
        return VersionHelperBase.getVersionLabel(context);
    }

    public static synchronized String getVersionCode(Context context) {
        return VersionHelperBase.getVersionCode(context);
    }

    public static String getBuildVersion(Context context) {
        return VersionHelperBase.getBuildVersion(context);
    }

    public static String getFullVersion(Context context) {
        return VersionHelperBase.getFullVersion(context);
    }

    public static boolean checkVersion(Context context) throws Exception {
        // Any exception from VersionHelperBase.checkVersion reaches the caller unchanged.
        return VersionHelperBase.checkVersion(context);
    }

    public static VersionInfo getVersionInfo(Context context) {
        // A null record from the reader gives null here, because VersionInfo.from returns null for
        // null input.
        return VersionInfo.from(VersionHelperBase.readVersionInfo(context));
    }

    public synchronized static VersionInfo getCurrentVersionInfo(Context context) {
        return VersionInfo.from(VersionHelperBase.readCurrentVersionInfo(context));
    }

    public static VersionInfo getExtraVersionInfo(Context context) {
        return VersionInfo.from(VersionHelperBase.readExtraVersionInfo(context));
    }
}
