// Stand-in for WebRTC's Android API (org.webrtc): a sink for the library's log messages.
package org.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
