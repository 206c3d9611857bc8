// Stand-in for WebRTC's Android API (org.webrtc): the microphone source (nothing is recorded).
package org.webrtc;

public class AudioSource extends MediaSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
