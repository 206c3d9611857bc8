// Stand-in for WebRTC's Android API (org.webrtc): a media source.
package org.webrtc;

public class MediaSource {
    private boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
