package com.gartetor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Day/night resources: in night mode a resource "name" is replaced by "name_night" when res/
 * has one (e.g. bg_conversation_head_round / bg_conversation_head_round_night).
 */
public class ThemeUtils {
    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;

    /** The resource to use for resId in mode (MODE_NIGHT picks the _night variant when it exists). */
    public static int getResourceId(Context context, int resId, int mode) {
        if (mode != MODE_NIGHT || resId == 0) return resId;
        Resources res = context.getResources();
        try {
            int night = res.getIdentifier(res.getResourceEntryName(resId) + "_night",
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return night != 0 ? night : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public static int getDrawableRes(Context context, int resId, int mode) {
        return getResourceId(context, resId, mode);
    }

    public static int getColor(Context context, int colorRes, int mode) {
        return context.getResources().getColor(getResourceId(context, colorRes, mode));
    }

    /** The variant of resId for the mode the system is in now. */
    public static int getThemedResId(Context context, int resId) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return getResourceId(context, resId, night == Configuration.UI_MODE_NIGHT_YES ? MODE_NIGHT : MODE_DAY);
    }
}
