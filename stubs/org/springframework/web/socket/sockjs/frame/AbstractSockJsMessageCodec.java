/* Stand-in for spring-websocket's AbstractSockJsMessageCodec (org.springframework.web.socket.sockjs.frame); the served jar drags in Spring core. Only what the code calls. */
package org.springframework.web.socket.sockjs.frame;

import java.io.IOException;
import java.io.InputStream;

/** Encodes and decodes SockJS message frames: "a" followed by a JSON array of strings. */
public abstract class AbstractSockJsMessageCodec {
    public String encode(String... messages) {
        StringBuilder sb = new StringBuilder("a[");
        for (int i = 0; i < messages.length; i++) {
            sb.append('"').append(applyJsonQuoting(messages[i])).append('"');
            if (i < messages.length - 1) {
                sb.append(',');
            }
        }
        return sb.append(']').toString();
    }

    public abstract String[] decode(String content) throws IOException;

    public abstract String[] decodeInputStream(InputStream content) throws IOException;

    protected abstract char[] applyJsonQuoting(String content);
}
