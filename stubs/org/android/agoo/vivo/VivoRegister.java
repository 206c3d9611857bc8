// Stand-in for the Umeng push vendor channel (org.android.agoo): plain no-op, nothing is reported outward.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
