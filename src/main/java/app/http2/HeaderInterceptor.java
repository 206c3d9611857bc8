/*
 * Adds a fixed set of headers to each request, then sets Accept-Language and User-Agent from
 * NetworkManager.
 */
package app.http2;

import app.net2.NetworkManager;
import app.util4.CommonUtils2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    public Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> header) {
        this.headers = header;
    }

    /**
     * Returns a new interceptor and leaves this one unchanged. On a duplicate name the value from
     * subHeaders wins, because it is put last. Null maps on either side are treated as empty.
     */
    public HeaderInterceptor mergedWith(Map<String, String> subHeaders) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {
            map.putAll(headers);
        }
        if (subHeaders != null) {
            map.putAll(subHeaders);
        }
        return new HeaderInterceptor(map);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                // Names that are null or blank, and null values, are skipped. Names are trimmed.
                // builder.header replaces any header of the same name that the request already
                // has.
                if (name != null && name.trim().length() > 0 && value != null) {
                    builder.header(name.trim(), value);
                }
            }
        }
        // Language and user agent are set on every request, replacing any value of the same name.
        String acceptLanguage = NetworkManager.getAcceptLanguage();
        // Accept-Language is set whenever it is non-null, even when empty. User-Agent is set only
        // when non-blank.
        if (acceptLanguage != null) {
            builder.header("Accept-Language", acceptLanguage);
        }
        String userAgent = NetworkManager.getUserAgent();
        if (CommonUtils2.isNotBlank(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        return chain.proceed(builder.build());
    }

}
