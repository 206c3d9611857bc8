/*
 * Wraps the platform audio manager to request and give up music-stream audio focus, records the
 * outcome in focusState, and forwards later focus changes to a FocusListener. acquireFocus and
 * releaseFocus update the state after a direct request or abandon. The inner platform listener
 * updates it when the system changes focus afterwards.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {

    public static final int STATE_LOST    = 0x0;
    public static final int STATE_DUCKED  = 0x1;
    public static final int STATE_FOCUSED = 0x2;

    public AudioManager audioManager;
    public int focusState = STATE_LOST;

    public AudioManager.OnAudioFocusChangeListener focusChangeListener = null;
    public FocusListener focusListener = null;

    public AudioFocusHelper(Context context, FocusListener focusListener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // With no FocusListener set, a change is ignored entirely, so focusState is not
                // updated either.
                if (AudioFocusHelper.this.focusListener == null) {
                    return;
                }

                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        focusState = STATE_FOCUSED;
                        AudioFocusHelper.this.focusListener.onAudioFocusGained();
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        focusState = STATE_LOST;
                        AudioFocusHelper.this.focusListener.onAudioFocusLost();
                        break;

                    // Ducking is recorded as its own state but is reported to the listener as a
                    // loss, just like a full or transient loss.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        focusState = STATE_DUCKED;
                        AudioFocusHelper.this.focusListener.onAudioFocusLost();
                        break;
                }
            }
        };

        this.focusListener = focusListener;
    }

    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.requestAudioFocus(
                focusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.abandonAudioFocus(focusChangeListener);
    }

    public int getFocusState() {
        return focusState;
    }

    public void acquireFocus() {
        // Already-focused calls skip the request, and a denied request leaves the state unchanged.
        if (focusState != STATE_FOCUSED) {
            if (requestFocus()) {
                focusState = STATE_FOCUSED;
            }
        }
    }

    public void releaseFocus() {
        // The state drops to lost only if the manager grants the abandon; otherwise it keeps its
        // previous value.
        if (abandonFocus()) {
            focusState = STATE_LOST;
        }
    }
}
