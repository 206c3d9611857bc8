/*
 * Handles four broadcast actions that let an outside app start or stop mirroring and ask for the
 * play state. Each action that touches playback goes through ClientApplication's udpService and
 * does nothing on the network while that service is null. A status request is answered with a
 * get_play_status2 broadcast carrying 1 if anything has played and 0 otherwise. A get_play_status2
 * broadcast that arrives here is only logged.
 */
package com.torsavel.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.ui.activity.MainActivityNew;
import com.torsavel.mobile.ui.activity.ScreenCaptureActivity;

import app.state.DeviceManager;

import app.control.ClientApplication;

public class OemApiBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "OemApiBroadcastReceiver";

    public OemApiBroadcastReceiver() {
        new IntentFilter();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.torsavel.mobile.action.start_mirror".equals(action)) {
            Log.e(TAG, "receiver action=ACTION_START_MIRROR");
            if (ClientApplication.getInstance().udpService != null) {
                Context serviceContext = ClientApplication.getInstance().udpService;
                // When acquireMediaProjection returns 0, the mirror play request goes straight to
                // DeviceManager.currentIp; any other result opens ScreenCaptureActivity instead.
                // In both cases message 4212 is then posted to the MainActivityNew handler.
                if (ClientApplication.getInstance().udpService.acquireMediaProjection() == 0) {
                    ClientApplication.getInstance().udpService.sendMirrorPlay2(DeviceManager.currentIp);
                }
                else {
                    Intent captureIntent = new Intent(serviceContext, ScreenCaptureActivity.class);
                    // NEW_TASK is needed because the activity is started from a service context
                    // rather than from an activity.
                    captureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    serviceContext.startActivity(captureIntent);
                }
                HandlerManager.getInstance().sendEmptyMessage(MainActivityNew.class.hashCode(), 4212);
            }
        }
        else if ("com.torsavel.mobile.action.stop_mirror".equals(action)) {
            Log.e(TAG, "receiver action=ACTION_STOP_MIRROR");
            if (ClientApplication.getInstance().udpService != null) {
                UdpService udpService = ClientApplication.getInstance().udpService;
                // Mirror takes priority: a movie stop is sent only when no mirror is playing or
                // has played, and nothing is sent if neither state holds.
                if (AppStatusManager.isPlayingMirror() || AppStatusManager.isPlayedMirror()) {
                    udpService.sendMirrorStop3();
                }
                else if (AppStatusManager.isPlayingMedia() || AppStatusManager.isPlayedMedia()) {
                    udpService.sendMovieStop3();
                }
            }
        }
        else if ("com.torsavel.mobile.action.get_play_status1".equals(action)) {
            int status = 0;
            if (ClientApplication.getInstance().udpService != null) {
                // Stays 0 when udpService is null, even if AppStatusManager reports earlier
                // playback.
                status = (AppStatusManager.isPlayedAny() ? 1 : 0);
            }
            Log.e(TAG, "receiver action=ACTION_GET_PLAY_STATUS1, status=" + status);

            Intent replyIntent = new Intent("com.torsavel.mobile.action.get_play_status2");
            replyIntent.putExtra("get_play_status", status);
            context.sendBroadcast(replyIntent);
        }
        else if ("com.torsavel.mobile.action.get_play_status2".equals(action)) {
            // Defaults to 0 when the extra is missing.
            int status = intent.getIntExtra("get_play_status", 0);
            Log.e(TAG, "receiver action=ACTION_GET_PLAY_STATUS2, status=" + status);
        }
    }
}
