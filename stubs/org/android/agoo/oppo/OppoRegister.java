// Stand-in for the Umeng push vendor channel (org.android.agoo): plain no-op, nothing is reported outward.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
