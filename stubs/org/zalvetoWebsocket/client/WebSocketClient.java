// Stand-in for Java-WebSocket's client under the vendor's renamed package (org.zalvetoWebsocket): a thin
// subclass of the served org.java_websocket client that hands the handshake on in the renamed type.
package org.zalvetoWebsocket.client;

import org.zalvetoWebsocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Iterator;

public abstract class WebSocketClient extends org.java_websocket.client.WebSocketClient {
    public WebSocketClient(URI serverUri) {
        super(serverUri);
    }

    public abstract void onOpen(ServerHandshake handshake);

    @Override
    public final void onOpen(org.java_websocket.handshake.ServerHandshake h) {
        onOpen(new ServerHandshake() {
            @Override
            public short getHttpStatus() {
                return h.getHttpStatus();
            }

            @Override
            public String getHttpStatusMessage() {
                return h.getHttpStatusMessage();
            }

            @Override
            public Iterator<String> iterateHttpFields() {
                return h.iterateHttpFields();
            }

            @Override
            public String getFieldValue(String name) {
                return h.getFieldValue(name);
            }

            @Override
            public boolean hasFieldValue(String name) {
                return h.hasFieldValue(name);
            }

            @Override
            public byte[] getContent() {
                return h.getContent();
            }
        });
    }
}
