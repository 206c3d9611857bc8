// Stand-in for WebRTC's Android API (org.webrtc): a track of a stream; enabled or not.
package org.webrtc;

public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;
    private boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        if (disposed) {
            throw new IllegalStateException("track disposed");
        }
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}
