// Stand-in for Java-WebSocket's server handshake under the vendor's renamed package (org.zalvetoWebsocket);
// it is the served org.java_websocket one.
package org.zalvetoWebsocket.handshake;

public interface ServerHandshake extends org.java_websocket.handshake.ServerHandshake {
}
