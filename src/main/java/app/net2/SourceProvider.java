package app.net2;

import app.http2.TokenInterceptor;
import app.util4.HashUtil;
import net2.SourceKey;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * Supplies the key and secret to sign API requests with, and the interceptor that signs them:
 * each request carries the key, the time and an MD5 of key + time + secret.
 */
public abstract class SourceProvider {

    public abstract SourceKey getSource();

    public TokenInterceptor build() {
        return new TokenInterceptor(request -> {
            SourceKey source = getSource();
            if (source == null || source.getKey() == null || source.getSecret() == null) {
                return null;
            }
            String time = String.valueOf(System.currentTimeMillis());
            HttpUrl url = request.url().newBuilder()
                    .setQueryParameter("_key", source.getKey())
                    .setQueryParameter("_time", time)
                    .setQueryParameter("_sign", HashUtil.hash(source.getKey() + time + source.getSecret()))
                    .build();
            return request.newBuilder().url(url).build();
        });
    }
}
