// Stand-in for WebRTC's Android API (org.webrtc): a step between capturer and source.
package org.webrtc;

public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
