package com.elnoren.mobile.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.util.AudioRouteManager;

/**
 * Hears wired headsets being plugged in or out and Bluetooth audio coming and going, and has the
 * audio route worked out again.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioRouteManager.scheduleRefresh();
    }
}
