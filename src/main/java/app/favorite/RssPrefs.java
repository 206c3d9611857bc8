/*
 * Reads and writes the RSS module's small persistent flags and counters in the SharedPreferences
 * file rss_shared_data. Every accessor is static and fetches the preferences object again from the
 * given Context on each call, so state lives in the file, not in fields. Getters return a fixed
 * fallback when a key was never written. Setters skip the write entirely when the context is null,
 * and otherwise commit synchronously.
 */
package app.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.settings.ThemeColors;

public class RssPrefs {

    /**
     * Always opened with MODE_PRIVATE, so only this app can read or write the file.
     */
    public final static String PREFS_NAME = "rss_shared_data";

    public final static String KEY_SUBSCRIPTION_VERSION = "subscription_version";

    public final static String KEY_SUB_REFRESH_VERSION = "sub_refresh_version";

    public final static String KEY_FAVORITE_VERSION = "favorite_version";

    public final static String KEY_HELPER_ADD = "helper_add";

    public final static String KEY_HELPER_SLIDE_CHANGE_PAGE = "helper_slide_change_page";

    public final static String KEY_HELPER_EDIT_ITEM = "helper_edit_item";

    public final static String KEY_HELPER_BACK_HOME = "helper_back_home";

    public final static String KEY_HELPER_LEFT_RIGHT_CHANGE_PAGE = "heler_left_right_change_page";

    public final static String KEY_IGNORE_VERSION_CODE = "ignore_version_code";

    public final static String KEY_IGNORE_VERSION_NAME = "ignore_version_name";

    public final static String KEY_MY_STYLE = "my_style";

    public final static String KEY_MY_SITE_COVER_MOVED = "my_site_cover_moved";

    public final static String KEY_OPDS_COVER_MOVED = "opds_cover_moved";

    public final static String KEY_IS_FIRST_OPEN_NP = "is_first_open_np";




    /**
     * Falls back to 0 until setFavoriteVersion stores a value; unlike the setters, the getters use
     * context without a null check, so a null context throws here.
     */
    public static long getFavoriteVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_FAVORITE_VERSION, 0);
    }


    public static int getIgnoreVersionCode(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_IGNORE_VERSION_CODE, 0);
    }

    public static String getIgnoreVersionName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_IGNORE_VERSION_NAME, "");
    }

    /**
     * Until a style is saved this returns ThemeColors.defaultStyleIndex, so changing that default
     * changes the result for users who never picked a style.
     */
    public static int getMyStyle(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(KEY_MY_STYLE, ThemeColors.defaultStyleIndex);
    }

    /**
     * Sub-refresh and subscription versions are kept under separate keys, each reading as 0 until
     * its own setter runs.
     */
    public static long getSubRefreshVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_SUB_REFRESH_VERSION, 0);
    }

    public static long getSubscriptionVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(KEY_SUBSCRIPTION_VERSION, 0);
    }

    /**
     * Defaults to true, so a fresh install reports a first open; within this class only
     * setNotFirstOpen writes this key, and it writes only false.
     */
    public static boolean isFirstOpenNp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_IS_FIRST_OPEN_NP, true);
    }

    /**
     * Both cover-moved flags start false and their setters store only true, so inside this class
     * each flag can be turned on but never back off.
     */
    public static boolean isOpdsCoverMoved(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_OPDS_COVER_MOVED, false);
    }

    public static boolean isMySiteCoverMoved(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(KEY_MY_SITE_COVER_MOVED, false);
    }

    // save data

    public static void setFavoriteVersion(Context context, long favoriteVersion) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // commit blocks the calling thread until the file is written, and its boolean result
            // is not checked, so a failed write goes unnoticed.
            preferences.edit().putLong(KEY_FAVORITE_VERSION, favoriteVersion).commit();
        }
    }

    public static void setIgnoreVersionCode(Context context, int code) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putInt(KEY_IGNORE_VERSION_CODE, code).commit();
        }
    }

    public static void setIgnoreVersionName(Context context, String name) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString(KEY_IGNORE_VERSION_NAME, name).commit();
        }
    }

    public static void setNotFirstOpen(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putBoolean(KEY_IS_FIRST_OPEN_NP, false).commit();
        }
    }

    public static void setMyStyle(Context context, int style) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putInt(KEY_MY_STYLE, style).commit();
        }
    }

    public static void setOpdsCoverMoved(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putBoolean(KEY_OPDS_COVER_MOVED, true).commit();
        }
    }

    public static void setMySiteCoverMoved(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putBoolean(KEY_MY_SITE_COVER_MOVED, true).commit();
        }
    }

    public static void setSubRefreshVersion(Context context, long version) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putLong(KEY_SUB_REFRESH_VERSION, version).commit();
        }
    }

    public static void setSubscriptionVersion(Context context, long version) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putLong(KEY_SUBSCRIPTION_VERSION, version).commit();
        }
    }

}
