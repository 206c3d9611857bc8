// Stand-in for the WebRTC AppRTC sample's client (org.appspot.apprtc) as the vendor's call stack uses it:
// events of a peer connection.
package org.appspot.apprtc;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface PeerConnectionEvents {
    void onLocalDescription(SessionDescription sdp);

    void onIceCandidate(IceCandidate candidate);

    default void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    void onIceGatheringStateChange(PeerConnection.IceGatheringState state);

    void onIceConnected();

    void onIceDisconnected();

    void onPeerConnectionClosed();

    void onPeerConnectionStatsReady(StatsReport[] reports);

    void onPeerConnectionError(String description);
}
