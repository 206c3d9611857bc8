package com.zalveto.msclient;

import org.json.JSONArray;

/**
 * Stand-in for the vendor's renamed mediasoup client (com.zalveto.msclient, native): a track sent
 * through a send transport. Its stats report is empty (no media flows).
 */
public class Producer {

    public interface Listener {
        void onTransportClose(Producer producer);
    }

    private final Listener listener;
    private final String id;
    private boolean closed;

    Producer(Listener listener, String id) {
        this.listener = listener;
        this.id = id;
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

    public void close() {
        closed = true;
    }

    void transportClosed() {
        if (!closed) {
            closed = true;
            if (listener != null) {
                listener.onTransportClose(this);
            }
        }
    }
}
