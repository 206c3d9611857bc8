package com.zalveto.msclient;

import org.json.JSONArray;
import org.webrtc.MediaStreamTrack;

/**
 * Stand-in for the vendor's renamed mediasoup client (com.zalveto.msclient, native): a remote
 * producer's track received through a receive transport. Its stats report is empty (no media
 * flows); closing it disposes its track.
 */
public class Consumer {

    public interface Listener {
        void onTransportClose(Consumer consumer);
    }

    private final Listener listener;
    private final String id;
    private final String producerId;
    private final String kind;
    private final MediaStreamTrack track;
    private final String appData;
    private boolean closed;

    Consumer(Listener listener, String id, String producerId, String kind, MediaStreamTrack track,
             String appData) {
        this.listener = listener;
        this.id = id;
        this.producerId = producerId;
        this.kind = kind;
        this.track = track;
        this.appData = appData;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getAppData() {
        return appData;
    }

    public MediaStreamTrack getTrack() {
        return track;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getStats() {
        return new JSONArray().toString();
    }

    public void close() {
        if (!closed) {
            closed = true;
            track.dispose();
        }
    }

    void transportClosed() {
        if (!closed) {
            close();
            if (listener != null) {
                listener.onTransportClose(this);
            }
        }
    }
}
