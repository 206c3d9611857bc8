// Stand-in for the Easemob IM SDK (com.hyphenate): its Xiaomi push receiver (nothing arrives here).
package com.hyphenate.push.platform.mi;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class EMMiMsgReceiver extends PushMessageReceiver {
}
