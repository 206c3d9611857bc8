/*
 * Builds a header interceptor that adds User-Agent and Accept-Language from the system defaults,
 * not from NetworkManager's configured values.
 */
package app.net2;

import app.http2.HeaderInterceptor;

import java.util.HashMap;
import java.util.Map;

public class DefaultHeaderInterceptorFactory extends HeaderInterceptorFactory {

    @Override
    public HeaderInterceptor buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", NetworkManager.getDefaultUserAgent());
        headers.put("Accept-Language", NetworkManager.getDefaultAcceptLanguage());
        return new HeaderInterceptor(headers);
    }
}
