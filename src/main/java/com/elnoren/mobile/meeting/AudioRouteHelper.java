package com.elnoren.mobile.meeting;

import android.content.Context;
import android.media.AudioManager;

/**
 * Switches call audio to the speaker and restores the prior call volume when switched back.
 */
public class AudioRouteHelper {
    /**
     * Call volume captured when enableSpeakerphone last turned the speaker on. disableSpeakerphone
     * restores it. It is 0 if enable never ran.
     */
    public static int savedVolume;

    public static void enableSpeakerphone(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // The volume is saved only when the speaker is off, so a repeat call keeps the level
            // saved before the maximum was set.
            if (!audioManager.isSpeakerphoneOn()) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disableSpeakerphone(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Volume is restored only if the speaker is on, so calling this twice does not reset
            // the volume.
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
