package appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.version.VersionUtil;
import com.elnoren.core.ContextHelper;

/**
 * What this build of the app is. The app hands its build settings in through {@link #init(Config)}
 * at start-up; the id is the prefix of its authorities, actions and file provider.
 */
public class AppInfo2 {
    /** The build settings of one flavour of the app. */
    public interface Config {
        int getVersionCode();

        String getApplicationId();

        String getFlavor();

        String getProductName();

        String getBuildType();

        boolean isPatchSupported();

        boolean isDebug();
    }

    public static final String DEFAULT_FLAVOR = "store";
    private static final String PREFS = "app_info";
    private static final String KEY_VERSION = "last_version_name";
    private static Config config;
    private static Boolean newVersion;

    public static void init(Config buildConfig) {
        config = buildConfig;
    }

    /** Before init the installed package stands for a release build of the default flavour. */
    public static Config getConfig() {
        if (config == null) {
            final Context context = ContextHelper.getContext();
            config = new Config() {
                public int getVersionCode() { return 0; }
                public String getApplicationId() { return context.getPackageName(); }
                public String getFlavor() { return DEFAULT_FLAVOR; }
                public String getProductName() { return context.getPackageName().substring(context.getPackageName().lastIndexOf('.') + 1); }
                public String getBuildType() { return "release"; }
                public boolean isPatchSupported() { return false; }
                public boolean isDebug() { return false; }
            };
        }
        return config;
    }

    public static String getApplicationId() { return getConfig().getApplicationId(); }
    public static String getPackageName() { return getApplicationId(); }
    public static String getAppId() { return getApplicationId(); }
    public static String getAppName() { return getConfig().getProductName(); }

    public static boolean isDebug() { return getConfig().isDebug(); }
    public static boolean isDebugBuild() { return isDebug(); }
    public static boolean isDebugMode() { return isDebug(); }
    public static boolean isTestBuild() { return "test".equals(getConfig().getBuildType()); }
    public static boolean isTestMode() { return isTestBuild(); }
    public static boolean isBetaBuild() { return "beta".equals(getConfig().getBuildType()); }
    public static boolean isDefaultVersion() { return DEFAULT_FLAVOR.equals(getConfig().getFlavor()); }
    /** The in-house flavour, installed beside the store app under its own data folder. */
    public static boolean isInhouseBuild() { return "inhouse".equals(getConfig().getFlavor()); }
    public static boolean isVariantBuild() { return !isDefaultVersion(); }
    public static boolean shouldDeleteHmsToken() { return false; }
    public static int getBuildCode() { return getConfig().getVersionCode(); }
    public static boolean isStaging() { return "staging".equals(getConfig().getBuildType()); }

    /** Who is asking, for the update check: app id, version and system. */
    public static String getClientInfo() {
        String version = VersionUtil.getVersionName(ContextHelper.getContext());
        return getApplicationId() + "_" + version + "_android_" + Build.VERSION.RELEASE;
    }

    /** True during the first run after this version was installed (or the app's very first run). */
    public static synchronized boolean isNewVersion() {
        if (newVersion == null) {
            Context context = ContextHelper.getContext();
            String current = VersionUtil.getVersionName(context);
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            newVersion = !current.equals(prefs.getString(KEY_VERSION, null));
            prefs.edit().putString(KEY_VERSION, current).apply();
        }
        return newVersion;
    }
}
