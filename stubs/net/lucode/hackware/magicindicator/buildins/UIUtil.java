/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served). Only what the code calls; a plain working tab strip. */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public final class UIUtil {
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
