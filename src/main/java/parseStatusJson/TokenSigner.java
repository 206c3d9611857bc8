package parseStatusJson;

import okhttp3.Request;

/** Signs an outgoing request; null means the request goes out unsigned. */
public interface TokenSigner {
    Request sign(Request request);
}
