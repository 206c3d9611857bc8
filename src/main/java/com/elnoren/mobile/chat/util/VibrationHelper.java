/*
 * Drives the device vibrator with fixed or custom patterns through one static Vibrator, taken from
 * ContextHelper's context when the class loads. Every pattern goes through vibratePattern, which
 * does nothing on a device without a vibrator.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.elnoren.core.ContextHelper;

public class VibrationHelper {

    public static Vibrator vibrator = (Vibrator) ContextHelper.getContext().getSystemService(Context.VIBRATOR_SERVICE);

    public static void vibrateAlert() {
        // Durations in ms alternate wait and vibrate: no wait, 300 on, 300 off, 200 on. Repeat
        // index 1 keeps looping until cancelVibration.
        long[] pattern = new long[]{0,
                300,
                300,
                200,
        };
        vibratePattern(pattern, 1);
    }

    public static void cancelVibration() {
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    public static void vibrateOnce() {
        vibrateFor(500);
    }

    public static void vibrateFor(long milliseconds) {
        long[] pattern = new long[]{0,
                milliseconds,
        };
        // Repeat -1 plays the pattern once.
        vibratePattern(pattern, -1);
    }

    public static void vibratePattern(long[] pattern, int repeat) {
        if (vibrator.hasVibrator()) {
            // From API 26 the waveform carries alarm-usage audio attributes; older versions take
            // the pattern and repeat directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, repeat);
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                vibrator.vibrate(vibrationEffect, attrs);
            } else {
                vibrator.vibrate(pattern, repeat);
            }
        }
    }

    public static void vibrateAlertOnce() {
        long[] pattern = new long[]{0,
                300,
                300,
                200,
        };
        // Same pattern as vibrateAlert, played once.
        vibratePattern(pattern, -1);
    }

}
