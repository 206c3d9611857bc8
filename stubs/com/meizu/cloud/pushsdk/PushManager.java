// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): plain no-op, nothing is reported outward.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static String getPushId(Context context) {
        return null;
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
