/*
 * Holds the log tag shared by the voice live classes.
 */
package com.elnoren.mobile.live.voicelive;

public final class VoiceLiveConstants {
    public static final String TAG = "voice_live_tag";
}
