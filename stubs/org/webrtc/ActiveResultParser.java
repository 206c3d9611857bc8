// Stand-in for WebRTC's Android API (org.webrtc): the vendor's holder of the shared EglBase of its calls.
package org.webrtc;

public class ActiveResultParser {
    private static EglBase eglBase;

    public static synchronized EglBase getEglBase() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase;
    }
}
