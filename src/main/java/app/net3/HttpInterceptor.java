/*
 * Fills in two request headers per call from NetworkManager's current values and leaves any header
 * the caller already set untouched, then sends the rebuilt request down the OkHttp chain.
 */
package app.net3;

import android.text.TextUtils;

import app.net2.NetworkManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives a request the app's user agent and language (NetworkManager) where it names none itself.
 */
public class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        String userAgent = NetworkManager.getUserAgent();
        // A header is added only when the request has none and the value is non-empty, so a null
        // or empty user agent sends no header rather than a blank one.
        if (original.header("User-Agent") == null && !TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        String language = NetworkManager.getAcceptLanguage();
        if (original.header("Accept-Language") == null && !TextUtils.isEmpty(language)) {
            builder.header("Accept-Language", language);
        }
        // The built copy goes on, and the original request object stays as it was.
        return chain.proceed(builder.build());
    }
}
