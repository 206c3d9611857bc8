/*
 * Pairs an HttpRequest2 with the OkHttpClient that runs it, and uses ClientBuilder to derive a
 * customised copy of that client. The builder starts from the request's client and forwards each
 * setting to an OkHttpClient.Builder. On build it sorts both interceptor lists by priority, then
 * creates the client through the instrumentation helper. HttpCall instances made by newCall read
 * both the client and the request back from the fields here.
 */
package app.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

@NBSInstrumented
public class HttpClient {

    /**
     * Request settings shared by every HttpCall made from this client, including the request
     * itself and the retryOnFailure flag.
     */
    public final HttpRequest2 config;
    public final OkHttpClient client;

    /**
     * Orders interceptors by ascending priority and counts anything that is not a
     * PriorityInterceptor as 0; e.g. priorities 5, none and -1 sort to -1, 0, 5. Integer.compare
     * avoids the overflow that a subtraction could hit with extreme values.
     */
    public static final Comparator<Interceptor> INTERCEPTOR_ORDER = new Comparator<Interceptor>() {
        @Override
        public int compare(Interceptor o1, Interceptor o2) {
            return Integer.compare(
                    o1 instanceof PriorityInterceptor ? ((PriorityInterceptor) o1).getPriority() : 0,
                    o2 instanceof PriorityInterceptor ? ((PriorityInterceptor) o2).getPriority() : 0);
        }
    };

    /**
     * Uses the request's client unchanged, with no sorting and no instrumentation.
     */
    public HttpClient(@NonNull HttpRequest2 config) {
        super();
        this.config = config;
        this.client = config.client;
    }

    public HttpCall newCall() {
        return new HttpCall(this);
    }

    /**
     * Fluent API for HTTP call configuration.
     */
    public static final class ClientBuilder {
        public HttpRequest2 config;
        public OkHttpClient.Builder builder;

        public ClientBuilder(@NonNull HttpRequest2 config) {
            this.config = config;
            // newBuilder copies the client's settings and shares its connection pool and
            // dispatcher, so each setter below overrides only what it names.
            this.builder = config.client.newBuilder();
        }

        public ClientBuilder proxySelector(@NonNull ProxySelector proxySelector) {
            builder.proxySelector(proxySelector);
            return this;
        }

        public ClientBuilder readTimeout(long timeout, @NonNull TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public ClientBuilder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
            builder.retryOnConnectionFailure(retryOnConnectionFailure);
            return this;
        }

        public ClientBuilder socketFactory(@NonNull SocketFactory socketFactory) {
            builder.socketFactory(socketFactory);
            return this;
        }

        public ClientBuilder sslSocketFactory(@NonNull SSLSocketFactory sslSocketFactory, @NonNull X509TrustManager trustManager) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        public ClientBuilder writeTimeout(long timeout, @NonNull TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public ClientBuilder addInterceptor(@NonNull Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public ClientBuilder addNetworkInterceptor(@NonNull Interceptor interceptor) {
            builder.addNetworkInterceptor(interceptor);
            return this;
        }

        public ClientBuilder authenticator(@NonNull Authenticator authenticator) {
            builder.authenticator(authenticator);
            return this;
        }

        /**
         * Each call sorts the interceptor lists again and creates a new OkHttpClient.
         */
        public HttpClient build() {
            return new HttpClient(this);
        }

        public ClientBuilder cache(@Nullable Cache cache) {
            builder.cache(cache);
            return this;
        }

        public ClientBuilder certificatePinner(@NonNull CertificatePinner certificatePinner) {
            builder.certificatePinner(certificatePinner);
            return this;
        }

        public ClientBuilder connectTimeout(long timeout, @NonNull TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public ClientBuilder connectionPool(@NonNull ConnectionPool connectionPool) {
            builder.connectionPool(connectionPool);
            return this;
        }

        public ClientBuilder connectionSpecs(@NonNull List<ConnectionSpec> list) {
            builder.connectionSpecs(list);
            return this;
        }

        public ClientBuilder cookieJar(@NonNull CookieJar cookieJar) {
            builder.cookieJar(cookieJar);
            return this;
        }

        public ClientBuilder dispatcher(@NonNull Dispatcher dispatcher) {
            builder.dispatcher(dispatcher);
            return this;
        }

        public ClientBuilder dns(@NonNull Dns dns) {
            builder.dns(dns);
            return this;
        }

        public ClientBuilder eventListener(@NonNull EventListener eventListener) {
            builder.eventListener(eventListener);
            return this;
        }

        public ClientBuilder eventListenerFactory(@NonNull EventListener.Factory factory) {
            builder.eventListenerFactory(factory);
            return this;
        }

        public ClientBuilder followRedirects(boolean followRedirects) {
            builder.followRedirects(followRedirects);
            return this;
        }

        public ClientBuilder followSslRedirects(boolean followProtocolRedirects) {
            builder.followSslRedirects(followProtocolRedirects);
            return this;
        }

        public ClientBuilder hostnameVerifier(@NonNull HostnameVerifier hostnameVerifier) {
            builder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        /**
         * Returns the builder's live list. Anything added here is re-sorted by priority at build
         * time, so insertion order only matters among equal priorities.
         */
        public List<Interceptor> interceptors2() {
            return builder.interceptors();
        }

        public List<Interceptor> networkInterceptors2() {
            return builder.networkInterceptors();
        }

        /**
         * Builds a new HttpClient, and with it a new OkHttpClient, on every call.
         */
        public HttpCall newCall() {
            return build().newCall();
        }

        public ClientBuilder pingInterval(long timeout, @NonNull TimeUnit unit) {
            builder.pingInterval(timeout, unit);
            return this;
        }

        public ClientBuilder protocols(@NonNull List<Protocol> protocols) {
            builder.protocols(protocols);
            return this;
        }

        public ClientBuilder proxy(@Nullable Proxy proxy) {
            builder.proxy(proxy);
            return this;
        }

        public ClientBuilder proxyAuthenticator(@NonNull Authenticator authenticator) {
            builder.proxyAuthenticator(authenticator);
            return this;
        }

        /**
         * Static accessors used by the HttpClient(ClientBuilder) constructor to read the builder's
         * state.
         */
        public static OkHttpClient.Builder getBuilder(ClientBuilder x) {
            return x.builder;
        }

        public static HttpRequest2 getConfig(ClientBuilder x) {
            return x.config;
        }
    }

    public HttpClient(ClientBuilder builder) {
        super();
        // Sorting in place reorders the builder's own lists, which OkHttp runs in list order, so
        // lower priorities see the request first. Collections.sort is stable, so equal priorities
        // keep their insertion order.
        List<Interceptor> interceptors = ClientBuilder.getBuilder(builder).interceptors();
        Collections.sort(interceptors, INTERCEPTOR_ORDER);
        List<Interceptor> networkInterceptors = ClientBuilder.getBuilder(builder).networkInterceptors();
        Collections.sort(networkInterceptors, INTERCEPTOR_ORDER);
        // For a non-null builder the instanceof test always holds, so the client comes from the
        // instrumentation helper's builderInit rather than a plain build().
        OkHttpClient.Builder b = ClientBuilder.getBuilder(builder);
        //noinspection ConstantConditions
        this.client = !(b instanceof OkHttpClient.Builder) ? b.build() : NBSOkHttp3Instrumentation.builderInit(b);
        // The HttpRequest2 carries over unchanged, so calls from this client still use its request
        // and flags.
        this.config = ClientBuilder.getConfig(builder);
    }
}
