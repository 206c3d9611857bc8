// Stand-in for WebRTC's Android API (org.webrtc): makes video encoders.
package org.webrtc;

public interface VideoEncoderFactory {
}
