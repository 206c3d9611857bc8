// Stand-in for the Umeng push vendor channel (org.android.agoo): plain no-op, nothing is reported outward.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
