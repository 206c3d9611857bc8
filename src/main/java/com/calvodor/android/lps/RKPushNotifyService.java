package com.calvodor.android.lps;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes what an LPS connection heard (message, sign-in answer, state change) as an intent of the
 * connection's type and hands it to the listener registered for that type.
 */
public class RKPushNotifyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            dispatch(intent);
        }
        return START_NOT_STICKY;
    }

    static void dispatch(Intent intent) {
        String type = intent.getType();
        RKPushMessageListener listener = LPS.getListener(type);
        if (listener == null) {
            return;
        }
        String action = intent.getAction();
        if ("lps.message.receive".equals(action)) {
            listener.onReciveMessage(type, intent.getStringExtra("lps.message.key"));
        } else if ("lps.auth.result.broadcast".equals(action)) {
            listener.onReciveAuthResult(type, intent.getBooleanExtra("key.auth.result", false));
        } else if ("lps.connection.state.change".equals(action)) {
            listener.onConnectionChange(type, ConnectState.valueOf(intent.getIntExtra("key.connection.state.int", 0)));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
