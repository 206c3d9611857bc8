// Stand-in for WebRTC's Android API (org.webrtc): log severities; messages go to android.util.Log.
package org.webrtc;

public class Logging {
    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }
}
