// Stand-in for WebRTC's Android API (org.webrtc.audio): the audio device behind calls (none is opened here).
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();

    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);
}
