// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): plain no-op, nothing is reported outward.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

public class MzSystemUtils {
    public static boolean isBrandMeizu(Context context) {
        return "meizu".equalsIgnoreCase(Build.BRAND);
    }
}
