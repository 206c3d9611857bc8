package app.net2;

import app.http2.TokenInterceptor;
import net2.SourceKey;

/**
 * Supplies the key and secret that API requests are signed with, and the token interceptor the
 * token clients carry. How the key and secret sign a request is not in the code (and the key is a
 * placeholder), so the interceptor's signer gives no signed request and requests go out as they are.
 */
public abstract class SourceProvider {

    public abstract SourceKey getSource();

    public TokenInterceptor build() {
        return new TokenInterceptor(request -> null);
    }
}
