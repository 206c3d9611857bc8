// Stand-in for the Umeng push vendor channel (org.android.agoo) (its Xiaomi receiver): plain no-op, nothing is reported outward.
package org.android.agoo.xiaomi;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushBroadcastReceiver extends PushMessageReceiver {
}
