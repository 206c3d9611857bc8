// Stand-in for WebRTC's Android API (org.webrtc): makes video decoders.
package org.webrtc;

public interface VideoDecoderFactory {
}
