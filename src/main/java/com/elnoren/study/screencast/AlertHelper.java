package com.elnoren.study.screencast;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

public class AlertHelper {
    public static final String TAG = "e";
    /**
     * Only one player is held; calling playRingtone again releases the earlier one before
     * replacing it.
     */
    public static MediaPlayer player;

    public static void playRingtone(Context context) {
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            stopRingtone();
            player = new MediaPlayer();
            player.setDataSource(context, soundUri);
            player.setAudioStreamType(AudioManager.STREAM_RING);
            // Loops until stopRingtone is called.
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure is logged and the ring is skipped.
            Log.e(TAG, Log.getStackTraceString(e));
        }

    }

    public static void stopRingtone() {
        if (player != null) {
            // A player that is still playing is stopped; every player is released.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * 震动一次
     * @param context context
     * @param milliseconds 震动时长
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
    /**
     * 根据pattern震动
     * @param context context
     * @param pattern 震动的pattern
     * @param repeat 从pattern中开始重复的索引，-1 表示不重复
     */
    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        // The service is read through the instance, which resolves to the static constant.
        Vibrator vib = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        if (vib != null && vib.hasVibrator()) {
            vib.vibrate(pattern, repeat);
        }
    }

    /**
     * 关闭所有震动
     * @param context context
     */
    public static void cancelVibration(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        if (vib != null && vib.hasVibrator()) {
            vib.cancel();
        }
    }

    /**
     * With repeat -1 the pattern runs once: two one-second buzzes over four seconds, despite the
     * name.
     */
    public static void vibrateLoop(Context context) {
        // 依次为等待、震动、等待、震动的时长（毫秒）
        long[] pattern = new long[]{1000, 1000, 1000,1000};
        vibratePattern(context, pattern, -1);
    }
}
