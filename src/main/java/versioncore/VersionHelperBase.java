package versioncore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version (from the package manager) and the versions seen before it: each
 * checkVersion keeps the version of the previous run and the one before that in preferences.
 */
public class VersionHelperBase {
    public static final String PREFS = "app_version";
    public static final String KEY_NAME = "name";
    public static final String KEY_CODE = "code";
    public static final String KEY_PREVIOUS_NAME = "previous_name";
    public static final String KEY_PREVIOUS_CODE = "previous_code";

    private static PackageInfo packageInfo;

    public static synchronized void init(Context context) {
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = new PackageInfo();
            }
        }
    }

    public static String getVersionName(Context context) {
        init(context);
        return packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    /** "V" and the version name, as the about screens show it. */
    public static String getVersionLabel(Context context) {
        return "V" + getVersionName(context);
    }

    public static String getVersionCode(Context context) {
        init(context);
        return String.valueOf(packageInfo.versionCode);
    }

    /** The build: version name and code joined by a dot. */
    public static String getBuildVersion(Context context) {
        return getVersionName(context) + "." + getVersionCode(context);
    }

    /** Version name with the code in brackets, e.g. 5.2.1(521). */
    public static String getFullVersion(Context context) {
        return getVersionName(context) + "(" + getVersionCode(context) + ")";
    }

    /**
     * True when the installed version differs from the one recorded at the last check (or nothing
     * was recorded); the recorded one then becomes the previous version and the installed one is
     * recorded.
     */
    public static boolean checkVersion(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long code = Long.parseLong(getVersionCode(context));
        String name = getVersionName(context);
        if (prefs.contains(KEY_CODE) && prefs.getLong(KEY_CODE, -1) == code
                && name.equals(prefs.getString(KEY_NAME, null))) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains(KEY_CODE)) {
            editor.putString(KEY_PREVIOUS_NAME, prefs.getString(KEY_NAME, null));
            editor.putLong(KEY_PREVIOUS_CODE, prefs.getLong(KEY_CODE, -1));
        }
        editor.putString(KEY_NAME, name).putLong(KEY_CODE, code).apply();
        return true;
    }

    /** The version recorded at the last check, or null when none was. */
    public static VersionInfoBase readVersionInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_CODE)) {
            return null;
        }
        return new VersionInfoBase(prefs.getString(KEY_NAME, null), getVersionName(context), prefs.getLong(KEY_CODE, -1));
    }

    public static VersionInfoBase readCurrentVersionInfo(Context context) {
        String name = getVersionName(context);
        return new VersionInfoBase(name, name, Long.parseLong(getVersionCode(context)));
    }

    /** The version recorded before the last one, or null when there was none. */
    public static VersionInfoBase readExtraVersionInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_PREVIOUS_CODE)) {
            return null;
        }
        return new VersionInfoBase(prefs.getString(KEY_PREVIOUS_NAME, null), getVersionName(context), prefs.getLong(KEY_PREVIOUS_CODE, -1));
    }
}
