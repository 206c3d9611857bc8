// Stand-in for the Umeng push SDK (com.umeng.message): plain no-op, nothing is reported outward.
package com.umeng.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onMessage(android.content.Context context, Intent intent);
}
