// Stand-in for the vendor's audio device of its WebRTC build (org.webrtc.audio.AudioDeviceModuleAndroid): keeps
// the recording and loopback (screen audio) recording states; no microphone is opened.
package org.webrtc.audio;

import android.content.Context;

public class AudioDeviceModuleAndroid implements AudioDeviceModule {
    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class Builder {
        private final Context context;
        private AudioRecordErrorCallback recordErrorCallback;
        private AudioTrackErrorCallback trackErrorCallback;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            this.recordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            this.trackErrorCallback = callback;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new AudioDeviceModuleAndroid(this);
        }
    }

    private final Builder config;
    private boolean recording;
    private boolean loopbackRecording;
    private boolean released;

    private AudioDeviceModuleAndroid(Builder config) {
        this.config = config;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public synchronized boolean recording() {
        return recording;
    }

    public synchronized boolean loopbackRecording() {
        return loopbackRecording;
    }

    public synchronized boolean startRecording() {
        if (released) {
            return false;
        }
        recording = true;
        return true;
    }

    public synchronized boolean stopRecording() {
        boolean was = recording;
        recording = false;
        return was;
    }

    public synchronized boolean startLoopbackRecording() {
        if (released) {
            return false;
        }
        loopbackRecording = true;
        return true;
    }

    public synchronized boolean stopLoopbackRecording() {
        boolean was = loopbackRecording;
        loopbackRecording = false;
        return was;
    }

    @Override
    public synchronized void release() {
        recording = false;
        loopbackRecording = false;
        released = true;
    }

    @Override
    public void setSpeakerMute(boolean mute) {
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
    }
}
