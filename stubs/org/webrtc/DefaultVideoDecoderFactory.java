// Stand-in for WebRTC's Android API (org.webrtc): the default decoder factory (no codec is run here).
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
