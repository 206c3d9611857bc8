// Stand-in for WebRTC's Android API (org.webrtc): a receiver of a capturer's frames and state.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
