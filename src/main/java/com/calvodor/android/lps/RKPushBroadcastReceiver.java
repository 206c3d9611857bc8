package com.calvodor.android.lps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Takes LPS intents sent as broadcasts and hands them on as RKPushNotifyService does. */
public class RKPushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        RKPushNotifyService.dispatch(intent);
    }
}
