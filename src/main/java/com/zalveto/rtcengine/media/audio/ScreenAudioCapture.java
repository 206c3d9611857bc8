package com.zalveto.rtcengine.media.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;

import org.webrtc.audio.AudioDeviceModuleAndroid;

/**
 * The sound other apps play, captured while the screen is shared (API 29 playback capture under
 * the media projection) as the audio device module's loopback recording, which goes out with the
 * sent audio. Capturing needs the record-audio permission.
 */
public class ScreenAudioCapture {

    private final Context context;
    private final MediaProjection mediaProjection;
    private final AudioDeviceModuleAndroid audioDeviceModule;

    public ScreenAudioCapture(Context context, MediaProjection mediaProjection,
                              AudioDeviceModuleAndroid audioDeviceModule) {
        this.context = context;
        this.mediaProjection = mediaProjection;
        this.audioDeviceModule = audioDeviceModule;
    }

    /** 0 when capturing, -1 without permission, projection or device module, or when it fails. */
    public int startCapture() {
        if (mediaProjection == null || audioDeviceModule == null
                || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        return audioDeviceModule.startLoopbackRecording() ? 0 : -1;
    }

    public void stopCapture() {
        if (audioDeviceModule != null) {
            audioDeviceModule.stopLoopbackRecording();
        }
    }
}
