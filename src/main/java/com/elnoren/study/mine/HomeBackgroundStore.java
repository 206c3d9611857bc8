/*
 * Stores and reads one home background URL per user in the study_mine preferences file; both
 * methods build the same key from the prefix plus the puid, e.g. puid 42 gives
 * home_background_url_42.
 */
package com.elnoren.study.mine;

import android.content.Context;

import app.util4.SpUtils;

public class HomeBackgroundStore {

    public static final String PREFS_NAME = "study_mine";
    public static final String HOME_BACKGROUND_KEY_PREFIX = "home_background_url_";

    public static String getHomeBackground(Context context, String puid) {
        // null is the default value passed for a key that was never written.
        return SpUtils.getString8(context, PREFS_NAME, HOME_BACKGROUND_KEY_PREFIX + puid, null);
    }

    public static void setHomeBackground(Context context, String puid, String url) {
        SpUtils.putStringInSp(context, PREFS_NAME, HOME_BACKGROUND_KEY_PREFIX + puid, url);
    }
}
