/*
 * Watches system volume broadcasts and forwards each music-stream change to
 * DeviceManager.currentIp as a remote code: 16 for down, 15 for up. register must run first,
 * because it both subscribes this receiver and records the starting music volume that onReceive
 * compares against.
 */
package com.torsavel.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import app.state.DeviceManager;

import app.control.ClientApplication;

/**
 * observe volume change
 */

public class VolumeChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "VolumeChangeReceiver";

    public IntentFilter intentFilter = new IntentFilter();

    /**
     * Music stream volume seen at the previous event; set by register and again after each
     * music-stream change.
     */
    public int lastVolume = 0;

    public void register(Context context) {
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(this, intentFilter);

        AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        lastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //如果广播为系统音量改变的广播
        String action = intent.getAction();

        if("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            // Yields -1 when the extra is absent, which falls through to the else branch.
            int type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);

            //获取系统媒体音量
            if (AudioManager.STREAM_MUSIC == type) {
                AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Counts as down when the volume dropped, or when both readings are 0, so a press
                // at the minimum still counts as down. Example: 5 to 4 gives 16, 0 to 0 gives 16,
                // 3 to 4 gives 15, and 4 to 4 gives 15.
                boolean vol_down = (lastVolume > curVolume || (lastVolume >= curVolume && curVolume == 0));
                lastVolume = curVolume;

                int code = (vol_down ? 16 : 15);
                // Nothing is sent while udpService is not set.
                if (ClientApplication.getInstance().udpService != null) {
                    ClientApplication.getInstance().udpService.sendServerScreenRemote(DeviceManager.currentIp, code, 0, 0);
                }

                Log.i(TAG, "receiver action=" + action + ", streamType=" + type + ", curVolume=" + curVolume + ", vol_down=" + vol_down);
            }
            else {
                Log.d(TAG, "receiver action=" + action + ", streamType=" + type + ", curVolume=" + 0);
            }
        }
    }
}
