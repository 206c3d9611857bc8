/*
 * Builds OkHttp clients with a base HttpInterceptor first, then any caller-supplied interceptors,
 * 60-second read and connect timeouts, a cookie jar, and body-level logging when CReader.DEVELOP
 * is set. Setters must be called before buildClient, because the fields are read only at build
 * time. The builder comes from an instrumentation wrapper and is handed back to it to produce the
 * client.
 */
package app.net3;

import com.elnoren.reader.CReader;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@NBSInstrumented
public class HttpClientFactory {
    public Interceptor[] interceptors;
    public CookieHandler cookieHandler;

    public static HttpClientFactory create() {
        return new HttpClientFactory();
    }

    public OkHttpClient buildClient() {
        OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.init().newBuilder();
        builder.addInterceptor(new HttpInterceptor());
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        // Cookie handler precedence is the one set on this factory, then the one from
        // CReader.get(), then a new WebCookieHandler.
        if (cookieHandler != null) {
            builder.cookieJar(new CookieJarAdapter(cookieHandler));
        } else {
            if (CReader.get().getCookieHandler() != null) {
                CookieHandler cookieHandler = CReader.get().getCookieHandler();
                builder.cookieJar(new CookieJarAdapter(cookieHandler));
            } else { // 默认使用的是WebView的CookieManager来管理Cookie
                CookieHandler cookieHandler = new WebCookieHandler();
                builder.cookieJar(new CookieJarAdapter(cookieHandler));
            }
        }

        // Added last, so the logger sees requests after every other application interceptor has
        // changed them.
        if (CReader.DEVELOP) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }
        return NBSOkHttp3Instrumentation.builderInit(builder);
    }

    public void setCookieHandler(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    /**
     * Returns this for chaining; a later call replaces the whole array rather than appending to
     * it.
     */
    public HttpClientFactory setInterceptors(Interceptor... interceptors) {
        this.interceptors = interceptors;
        return this;
    }
}
