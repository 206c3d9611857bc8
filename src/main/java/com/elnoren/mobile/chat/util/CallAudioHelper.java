package com.elnoren.mobile.chat.util;

/**
 * The vibration cues of a voice call: the alert pattern while an incoming call rings, one short
 * buzz when the call connects, and quiet once the ring stops or the call ends.
 */
public class CallAudioHelper {

    public static void onRingStart() {
        VibrationHelper.vibrateAlert();
    }

    public static void onRingStop() {
        VibrationHelper.cancelVibration();
    }

    public static void onConnected() {
        VibrationHelper.vibrateOnce();
    }

    public static void onCallEnd() {
        VibrationHelper.cancelVibration();
    }
}
