/* No-op stand-in for the Tingyun APM SDK (com.networkbench.agent), written from its callers: traces nothing, reports nothing. */
package com.networkbench.agent.impl.okhttp3.websocket;

import okhttp3.WebSocketListener;

/** The listener the code extends; it adds nothing to OkHttp's WebSocketListener. */
public class NBSWebSocketListener extends WebSocketListener {
}
