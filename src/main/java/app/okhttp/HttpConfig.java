/*
 * Collects one OkHttp client's settings through chained setters that each return this, then turns
 * them into a client in build(). build() adds the pieces in a fixed order: the factory's header
 * interceptor, the ordinary interceptors, the network interceptors, the sign interceptors, and
 * then the cookie jar. The same config can be built more than once, and each build reflects its
 * current fields and lists.
 */
package app.okhttp;

import app.http2.HeaderInterceptor;
import app.net2.HeaderInterceptorFactory;
import app.net3.CookieHandler;
import app.net3.CookieJarAdapter;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Settings of one OkHttp client (timeouts, headers, cookies, interceptors, certificate trust)
 * and the client built from them.
 */
public class HttpConfig {

    /**
     * Shared instances: the setters change the object they are called on, so calling one on
     * DEFAULT or UPLOAD changes every client built from it afterwards.
     */
    public static final HttpConfig DEFAULT = new HttpConfig();
    /** Uploads send large bodies: reads and writes may take longer. */
    public static final HttpConfig UPLOAD = new HttpConfig()
            .setReadTimeoutMillis(60_000L)
            .setWriteTimeoutMillis(120_000L);

    /**
     * False unless it is set.
     */
    public boolean trustServerCertificate;
    /**
     * OkHttp reads a timeout of 0 as no timeout.
     */
    public long connectTimeoutMillis = 15_000L;
    public long readTimeoutMillis = 30_000L;
    public long writeTimeoutMillis = 30_000L;
    /**
     * When null, build() adds no header interceptor.
     */
    public HeaderInterceptorFactory headerInterceptorFactory;
    /**
     * When null, the client keeps OkHttp's default cookie jar.
     */
    public CookieHandler cookieHandler;
    /**
     * The lists are final, so callers change their contents rather than replace them; the adders
     * skip null entries.
     */
    public final List<Interceptor> interceptors = new ArrayList<>();
    public final List<Interceptor> networkInterceptors = new ArrayList<>();
    public final List<Interceptor> signInterceptors = new ArrayList<>();

    public HttpConfig setTrustServerCertificate(boolean trustServerCertificate) {
        this.trustServerCertificate = trustServerCertificate;
        return this;
    }

    public HttpConfig setConnectTimeoutMillis(long millis) {
        this.connectTimeoutMillis = millis;
        return this;
    }

    public HttpConfig setReadTimeoutMillis(long millis) {
        this.readTimeoutMillis = millis;
        return this;
    }

    public HttpConfig setWriteTimeoutMillis(long millis) {
        this.writeTimeoutMillis = millis;
        return this;
    }

    public HttpConfig setHeaderInterceptorFactory(HeaderInterceptorFactory factory) {
        this.headerInterceptorFactory = factory;
        return this;
    }

    public HttpConfig setCookieHandler(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
        return this;
    }

    /** Replaces the ordinary interceptors; null entries are skipped. */
    public HttpConfig setInterceptors(Interceptor... list) {
        // The list is cleared first, so setInterceptors() or setInterceptors(null) leaves it
        // empty.
        interceptors.clear();
        if (list != null) {
            for (Interceptor interceptor : list) {
                if (interceptor != null) {
                    interceptors.add(interceptor);
                }
            }
        }
        return this;
    }

    public HttpConfig addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public HttpConfig addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            networkInterceptors.add(interceptor);
        }
        return this;
    }

    /** Signing runs last, after every other interceptor has shaped the request. */
    public HttpConfig addSignInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            signInterceptors.add(interceptor);
        }
        return this;
    }

    /**
     * The timeouts are applied first. For example, UPLOAD builds with a 15 s connect, 60 s read
     * and 120 s write timeout.
     */
    public OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS);
        if (headerInterceptorFactory != null) {
            // The factory is asked again on every build. A null result just leaves the header
            // interceptor out.
            HeaderInterceptor headers = headerInterceptorFactory.buildHeaders();
            if (headers != null) {
                // It is added before the ordinary interceptors, so it is the first of the
                // application interceptors to see each request.
                builder.addInterceptor(headers);
            }
        }
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        for (Interceptor interceptor : networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        // These go in as network interceptors after the others. OkHttp runs network interceptors
        // once per network attempt, follow-ups and redirects included.
        for (Interceptor interceptor : signInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        if (cookieHandler != null) {
            // CookieJarAdapter turns the CookieHandler into the CookieJar that OkHttp expects.
            builder.cookieJar(new CookieJarAdapter(cookieHandler));
        }
        if (trustServerCertificate) {
            trustAll(builder);
        }
        return builder.build();
    }

    private static void trustAll(OkHttpClient.Builder builder) {
        try {
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(context.getSocketFactory(), trustManager);
            builder.hostnameVerifier((hostname, session) -> true);
        } catch (Exception e) {
            // the platform's default trust stays in place
        }
    }
}
