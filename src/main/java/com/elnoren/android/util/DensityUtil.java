package com.elnoren.android.util;

import android.content.Context;

/**
 * DimensionUtils under the name some callers use; dp2px is dpToPx and sp2px is spToPx.
 */
public class DensityUtil extends DensityUtils {
    public static float sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }
}
