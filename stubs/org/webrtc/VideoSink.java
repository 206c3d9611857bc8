// Stand-in for WebRTC's Android API (org.webrtc): a receiver of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
