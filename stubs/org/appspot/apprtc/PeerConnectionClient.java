// Stand-in for the WebRTC AppRTC sample's client (org.appspot.apprtc): one call's peer connection. No media
// flows and nothing is sent: it keeps the call's state, writes the session description of the media the call
// asks for (offer or answer), reports ICE gathering as complete with no candidates (no network is probed), and
// reports the close. Events come on the client's own thread, as the callers expect.
package org.appspot.apprtc;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionClient {
    private static final PeerConnectionClient INSTANCE = new PeerConnectionClient();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private SignalingParameters signaling;
    private SessionDescription remoteSdp;
    private boolean open;
    private boolean videoSending = true;
    private boolean audioMuted;
    private boolean videoMuted;
    private int cameraId;
    private boolean statsEnabled;

    public static PeerConnectionClient getInstance() {
        return INSTANCE;
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters parameters,
                                            PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
    }

    public void createPeerConnection(EglBase.Context renderEglContext, SurfaceViewRenderer localRender,
                                     SurfaceViewRenderer remoteRender, SignalingParameters signaling) {
        if (parameters == null) {
            fail("createPeerConnectionFactory was not called");
            return;
        }
        this.signaling = signaling;
        this.open = true;
    }

    private void fail(String description) {
        final PeerConnectionEvents e = events;
        if (e != null) {
            executor.execute(() -> e.onPeerConnectionError(description));
        }
    }

    /**
     * The type argument is never read, so an offer and an answer get the same lines apart from the
     * session time. Unlike a description from a real WebRTC peer connection, this text has no ICE
     * credentials, DTLS fingerprint or candidates.
     */
    private String describe(SessionDescription.Type type) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\no=- ").append(System.currentTimeMillis()).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 ").append(parameters.audioCodec).append("/48000/2\r\n");
        sdp.append(audioMuted ? "a=inactive\r\n" : "a=sendrecv\r\n");
        if (parameters.videoCallEnabled) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 ").append(parameters.videoCodec).append("/90000\r\n");
            sdp.append("a=framerate:").append(parameters.videoFps).append("\r\n");
            sdp.append(videoMuted || !videoSending ? "a=recvonly\r\n" : "a=sendrecv\r\n");
        }
        if (parameters.rtcpMux) {
            sdp.append("a=rtcp-mux\r\n");
        }
        return sdp.toString();
    }

    private void describeLocal(final SessionDescription.Type type) {
        if (!open) {
            fail("no peer connection");
            return;
        }
        final PeerConnectionEvents e = events;
        final SessionDescription local = new SessionDescription(type, describe(type));
        executor.execute(() -> {
            e.onLocalDescription(local);
            e.onIceGatheringStateChange(PeerConnection.IceGatheringState.GATHERING);
            e.onIceGatheringStateChange(PeerConnection.IceGatheringState.COMPLETE);
        });
    }

    public void createOffer() {
        describeLocal(SessionDescription.Type.OFFER);
    }

    public void createAnswer() {
        if (remoteSdp == null) {
            fail("no remote offer to answer");
            return;
        }
        describeLocal(SessionDescription.Type.ANSWER);
    }

    public void setRemoteDescription(SessionDescription sdp) {
        if (!open) {
            fail("no peer connection");
            return;
        }
        remoteSdp = sdp;
    }

    public void iceRestart() {
        if (signaling != null && signaling.initiator) {
            createOffer();
        }
    }

    public void startVideoSource() {
        videoSending = true;
    }

    public void stopVideoSource() {
        videoSending = false;
    }

    public void setCamera(int cameraId) {
        this.cameraId = cameraId;
    }

    /** mediaType 0 = audio, 1 = video. */
    public void muteMedia(boolean mute, int mediaType) {
        if (mediaType == 0) {
            audioMuted = mute;
        } else {
            videoMuted = mute;
        }
    }

    /** While on, reports (empty) statistics once: no media means nothing to measure. */
    public void enableStatsEvents(boolean enable, long periodMs) {
        statsEnabled = enable;
        final PeerConnectionEvents e = events;
        if (enable && open && e != null) {
            executor.execute(() -> e.onPeerConnectionStatsReady(new StatsReport[0]));
        }
    }

    public void close() {
        final PeerConnectionEvents e = events;
        final boolean wasOpen = open;
        open = false;
        remoteSdp = null;
        signaling = null;
        statsEnabled = false;
        if (e != null && wasOpen) {
            executor.execute(e::onPeerConnectionClosed);
        }
    }
}
