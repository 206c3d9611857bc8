// Stand-in for the Umeng push vendor channel (org.android.agoo): plain no-op, nothing is reported outward.
package org.android.agoo.honor;

import android.content.Context;

public class HonorRegister {
    public static void register(Context context) {
    }
}
