// Stand-in for WebRTC's Android API (org.webrtc): a peer connection's types: ICE servers, states, configuration and the
// connection options the vendor's client takes.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike WebRTC's PeerConnection, this stub has no connection methods, and its RTCConfiguration
 * carries only the ICE servers.
 */
public class PeerConnection {
    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public static class IceServer {
        public final List<String> urls = new ArrayList<>();
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            urls.add(uri);
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return urls + " [" + username + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}
