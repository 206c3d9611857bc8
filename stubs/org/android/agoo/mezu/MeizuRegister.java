// Stand-in for the Umeng push vendor channel (org.android.agoo): plain no-op, nothing is reported outward.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
