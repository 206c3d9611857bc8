/*
 * Plays the default ringtone in a loop through one static MediaPlayer and drives the Vibrator
 * service for single, patterned and cancelled vibrations. playAlarmRingtone first calls
 * stopRingtone, so these methods never hold more than one player in the shared field, and
 * stopRingtone is what frees it. Each vibration call looks up the Vibrator again and does nothing
 * when the service is missing or the device has no vibrator.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.elnoren.android.log.LogFacade;

/**
 * 闹钟实现类
 */
public class AlarmHelper {

    public static final String TAG = "b1";
    /**
     * Shared by every caller in the process; it is null until a ringtone is started and again
     * after stopRingtone.
     */
    public static MediaPlayer mediaPlayer;


    /**
     * Starts looping the default ringtone on the ring stream and stores the player in the shared
     * static field. Calling it again stops and releases the earlier player first.
     */
    public static void playAlarmRingtone(Context context) {
        try {
            // Stopping first keeps an earlier looping player from being left running when this
            // field is overwritten.
            stopRingtone();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(true);
            // If setDataSource or prepare throws, the field still holds the new unprepared player,
            // and the next stopRingtone releases it without calling stop.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that nothing is playing.
            LogFacade.createWriter().e(TAG, null, e);
        }
    }


    /**
     * A player that is not playing is released without stop and dropped from the field.
     */
    public static void stopRingtone() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Per the Android API, repeat is the index in the pattern to loop from, and -1 plays
            // the pattern once.
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void cancelVibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    public static void vibrateRepeating(Context context) {
        // The pattern waits 1000 ms, vibrates 1000 ms, pauses 1000 ms and vibrates 1000 ms.
        // Because repeat is -1 it runs once and does not loop.
        vibratePattern(context, new long[]{1000, 1000, 1000, 1000}, -1);
    }
}
