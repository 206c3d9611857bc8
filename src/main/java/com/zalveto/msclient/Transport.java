package com.zalveto.msclient;

import org.json.JSONArray;

/**
 * Stand-in for the vendor's renamed mediasoup client (com.zalveto.msclient, native): a transport
 * to the media server. No media flows: the DTLS parameters go to the listener on the first
 * produce or consume, after which the transport counts as connected; stats reports are empty.
 */
public abstract class Transport {

    public interface Listener {
        void onConnect(Transport transport, String dtlsParameters);

        void onConnectionStateChange(Transport transport, String connectionState);
    }

    private final Listener listener;
    private final String id;
    private String iceParameters;
    private final String dtlsParameters;
    final String appData;
    final PeerConnection.Options options;
    private String connectionState = "new";
    private boolean closed;

    Transport(Listener listener, String id, String iceParameters, String dtlsParameters,
              PeerConnection.Options options, String appData) {
        this.listener = listener;
        this.id = id;
        this.iceParameters = iceParameters;
        this.dtlsParameters = dtlsParameters;
        this.options = options;
        this.appData = appData == null ? "{}" : appData;
    }

    public String getId() {
        return id;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getStats() {
        return new JSONArray().toString();
    }

    /** Takes the new ICE parameters the server sent after an ICE restart. */
    public void restartIce(String iceParameters) {
        if (!closed) {
            this.iceParameters = iceParameters;
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        setConnectionState("closed");
        onClosed();
    }

    /** Tells the producers or consumers of this transport that it closed. */
    abstract void onClosed();

    void connectIfNeeded() throws MSException {
        if (closed) {
            throw new MSException("transport closed");
        }
        if ("new".equals(connectionState)) {
            setConnectionState("connecting");
            listener.onConnect(this, dtlsParameters);
            setConnectionState("connected");
        }
    }

    private void setConnectionState(String state) {
        connectionState = state;
        Logger.log(Logger.LogLevel.LOG_DEBUG, "Transport", id + " " + state);
        listener.onConnectionStateChange(this, state);
    }
}
