/*
 * Holds the process-wide HTTP configuration and hands out builders bound to it. A ClientConfig is
 * made from a ClientConfigBuilder, and its constructor assembles an OkHttpClient from pool,
 * timeouts, cookie jar, priority-sorted interceptors, TLS, hostname verifier and event listener.
 * ClientConfigBuilder.build publishes it in the volatile static instance and, when it replaces an
 * earlier one, notifies registered InitCallbacks. getOrInitConfig builds a default configuration
 * lazily on first use, and the newHttpRequest and newRequestBuilder factories read the current
 * instance to seed a request builder or a ServiceFactory builder.
 */
package app.http;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.livedata.LiveDataCallAdapterFactory;
import app.net.livedata.ServiceFactory;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;

public class NetworkClient {
    /**
     * Timeouts are in milliseconds: 15 000 ms is 15 seconds to connect, and 30 000 ms (30 seconds)
     * for each read and write.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT_MS = 15_000L;
    public static final long DEFAULT_READ_TIMEOUT_MS = 30_000L;
    public static final long DEFAULT_WRITE_TIMEOUT_MS = 30_000L;

    /**
     * Volatile so the unlocked check in getOrInitConfig sees a config fully built by another
     * thread; null until the first build.
     */
    public static volatile ClientConfig instance = null;
    /**
     * A synchronized set; build() notifies a copy taken under its lock, so listeners may be
     * added or removed meanwhile.
     */
    public static final Set<InitCallback> listeners = Collections.synchronizedSet(new HashSet<InitCallback>());

    public static ClientConfig getInstance() {
        return instance;
    }

    public static ClientConfig setInstance(ClientConfig instance) {
        // Replaces the config without notifying listeners; only ClientConfigBuilder.build does
        // that.
        NetworkClient.instance = instance;
        return instance;
    }

    /**
     * Returns the same synchronized set under a raw type, not a copy.
     */
    public static Set getListeners() {
        return NetworkClient.listeners;
    }

    public static void addListener(@NonNull InitCallback listener) {
        // Adding the same callback twice keeps one entry, since the set goes by equals and
        // hashCode.
        getListeners().add(listener);
    }

    public static void removeListener(@NonNull InitCallback listener) {
        getListeners().remove(listener);
    }

    @NonNull
    public static HttpRequest2.RequestBuilder newHttpRequest(@NonNull String url) {
        // Each builder takes the client and retry flag of the config current at this call;
        // builders made earlier keep their old client when the config is replaced later.
        return new HttpRequest2.RequestBuilder(getOrInitConfig().okHttpClient, url)
                .setRetryOnFailure(getOrInitConfig().retryOnFailure);
    }

    @NonNull
    public static HttpRequest2.RequestBuilder newHttpRequest(@NonNull URL url) {
        return new HttpRequest2.RequestBuilder(getOrInitConfig().okHttpClient, url)
                .setRetryOnFailure(getOrInitConfig().retryOnFailure);
    }

    @NonNull
    public static HttpRequest2.RequestBuilder newHttpRequest(@NonNull HttpUrl url) {
        return new HttpRequest2.RequestBuilder(getOrInitConfig().okHttpClient, url)
                .setRetryOnFailure(getOrInitConfig().retryOnFailure);
    }

    @NonNull
    public static ServiceFactory.ServiceFactoryBuilder newRequestBuilder(@NonNull String baseUrl) {
        ClientConfig config = getOrInitConfig();
        // The ServiceFactory builder gets the same client, plus the call adapter and converter set
        // by applyConfig.
        return applyConfig(
                new ServiceFactory.ServiceFactoryBuilder(config.okHttpClient)
                        .setBaseUrl(baseUrl),
                config
        );
    }

    @NonNull
    public static ServiceFactory.ServiceFactoryBuilder newRequestBuilder(@NonNull URL baseUrl) {
        ClientConfig config = getOrInitConfig();
        return applyConfig(
                new ServiceFactory.ServiceFactoryBuilder(config.okHttpClient)
                        .setBaseUrl(baseUrl),
                config
        );
    }

    @NonNull
    public static ServiceFactory.ServiceFactoryBuilder newRequestBuilder(@NonNull HttpUrl baseUrl) {
        ClientConfig config = getOrInitConfig();
        return applyConfig(
                new ServiceFactory.ServiceFactoryBuilder(config.okHttpClient)
                        .setBaseUrl(baseUrl),
                config
        );
    }

    @NonNull
    public static OkHttpClient getOkHttpClient() {
        return getOrInitConfig().okHttpClient;
    }

    @NonNull
    public static ClientConfig getOrInitConfig() {
        // Double-checked: once a config exists the unlocked read returns at once, and the second
        // check under the class lock keeps two callers here from both building a default. Since
        // none existed, build() notifies no listener.
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    NetworkClient.ClientConfig.ClientConfigBuilder builder = NetworkClient.newConfigBuilder();
                    // build() returns nothing; it stores the new config through setInstance, which
                    // the return below then reads.
                    builder.build();
                }
            }
        }
        return instance;
    }

    @NonNull
    public static ServiceFactory.ServiceFactoryBuilder applyConfig(@NonNull ServiceFactory.ServiceFactoryBuilder builder, @NonNull ClientConfig config) {
        // The call adapter is always replaced with one carrying the config's retry flag. The
        // converter is set only when the config has one, so a null leaves the builder's own
        // choice.
        builder.setCallAdapterFactory(LiveDataCallAdapterFactory.create(config.retryOnFailure));
        if (config.converterFactory != null) {
            builder.setConverterFactory(config.converterFactory);
        }
        return builder;
    }

    @NonNull
    public static NetworkClient.ClientConfig.ClientConfigBuilder newConfigBuilder() {
        // A new builder starts from the defaults on its fields, not from the current config.
        return new NetworkClient.ClientConfig.ClientConfigBuilder();
    }

    @NBSInstrumented
    public static class ClientConfig {
        /**
         * Orders interceptors by ascending priority, counting any that is not a
         * PriorityInterceptor as 0: priorities 5, a plain one and -1 sort to -1, 0, 5.
         * Integer.compare avoids the overflow that p1 - p2 would hit for Integer.MIN_VALUE against
         * 1, and Collections.sort is stable, so equal priorities keep their insertion order.
         */
        public static final Comparator<Interceptor> INTERCEPTOR_COMPARATOR = new Comparator<Interceptor>() {
            @Override
            public int compare(Interceptor o1, Interceptor o2) {
                int p1 = (o1 instanceof PriorityInterceptor) ? ((PriorityInterceptor) o1).getPriority() : 0;
                int p2 = (o2 instanceof PriorityInterceptor) ? ((PriorityInterceptor) o2).getPriority() : 0;
                return Integer.compare(p1, p2);
            }
        };
        public final boolean cacheEnabled;
        public final OkHttpClient okHttpClient;
        public final ConnectionPool connectionPool;
        public final long connectTimeoutMs;
        public final long readTimeoutMs;
        public final long writeTimeoutMs;
        public final CookieJar cookieJar;
        public final List<InterceptorProvider> interceptors;
        public final Converter.Factory converterFactory;
        public final SslSocketFactoryProvider sslProvider;
        public final HostnameVerifierProvider hostnameVerifierProvider;
        public final EventListener.Factory eventListenerFactory;
        public final boolean retryOnFailure;

        public ClientConfig(NetworkClient.ClientConfig.ClientConfigBuilder builder) {
            this.connectionPool = builder.connectionPool;
            this.connectTimeoutMs = builder.connectTimeoutMs;
            this.readTimeoutMs = builder.readTimeoutMs;
            this.writeTimeoutMs = builder.writeTimeoutMs;
            this.cookieJar = builder.cookieJar;
            // The list is copied, so providers added to the builder after build() do not change
            // this config.
            this.interceptors = new ArrayList<>(builder.interceptors);
            this.converterFactory = builder.converterFactory;
            this.sslProvider = builder.sslProvider;
            this.hostnameVerifierProvider = builder.hostnameVerifierProvider;
            this.eventListenerFactory = builder.eventListenerFactory;
            this.retryOnFailure = builder.retryOnFailure;
            this.cacheEnabled = builder.cacheEnabled;
            // Must stay last: buildClient reads the fields assigned above, and any not yet
            // assigned would still be null or zero.
            this.okHttpClient = this.buildClient(this);
        }

        public final OkHttpClient buildClient(ClientConfig clientConfig) {
            // Starts from the instrumentation helper's base client, whose settings carry over
            // unless overridden below; the finished builder also goes back through builderInit.
            OkHttpClient.Builder builder = NBSOkHttp3Instrumentation.init().newBuilder();
            // A null pool keeps the base client's pool.
            if (clientConfig.connectionPool != null) {
                builder.connectionPool(clientConfig.connectionPool);
            }

            // OkHttp treats 0 as no timeout and throws IllegalArgumentException for a negative
            // value.
            builder.connectTimeout(clientConfig.connectTimeoutMs, TimeUnit.MILLISECONDS);
            builder.readTimeout(clientConfig.readTimeoutMs, TimeUnit.MILLISECONDS);
            builder.writeTimeout(clientConfig.writeTimeoutMs, TimeUnit.MILLISECONDS);
            // A null jar keeps the base client's jar.
            if (clientConfig.cookieJar != null) {
                builder.cookieJar(clientConfig.cookieJar);
            }

            Iterator iterator = clientConfig.interceptors.iterator();

            while(iterator.hasNext()) {
                InterceptorProvider interceptorProvider = (InterceptorProvider)iterator.next();
                // Each provider makes its interceptor anew on every build, so a HeaderProvider
                // yields a fresh HeaderInterceptor for each client.
                Interceptor interceptor = interceptorProvider.createInterceptor();
                builder.addInterceptor(interceptor);
            }

            if (clientConfig.sslProvider != null) {
                Pair<SSLSocketFactory, X509TrustManager> sslPair = clientConfig.sslProvider.getSslSocketFactory();
                // The factory and trust manager are applied only as a pair; if either is missing,
                // the client keeps its existing TLS setup.
                if (sslPair != null && sslPair.first != null && sslPair.second != null) {
                    builder.sslSocketFactory(sslPair.first, sslPair.second);
                }
            }

            if (clientConfig.hostnameVerifierProvider != null) {
                HostnameVerifier hostnameVerifier = clientConfig.hostnameVerifierProvider.getHostnameVerifier();
                if (hostnameVerifier != null) {
                    builder.hostnameVerifier(hostnameVerifier);
                }
            }

            if (clientConfig.eventListenerFactory != null) {
                builder.eventListenerFactory(clientConfig.eventListenerFactory);
            }

            // Sorting the builder's own lists reorders every interceptor on it, those inherited
            // from the base client included, and the first in a list sees the request first.
            // Priorities are read only here, so a later setPriority does not reorder a built
            // client.
            Collections.sort(builder.interceptors(), INTERCEPTOR_COMPARATOR);
            Collections.sort(builder.networkInterceptors(), INTERCEPTOR_COMPARATOR);
            return NBSOkHttp3Instrumentation.builderInit(builder);
        }

        /**
         * Fields are public and read directly by the ClientConfig constructor; the setters just
         * assign, except addInterceptor, which skips duplicates.
         */
        public static class ClientConfigBuilder {
            public ConnectionPool connectionPool;
            public long connectTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;
            public long readTimeoutMs = DEFAULT_READ_TIMEOUT_MS;
            public long writeTimeoutMs = DEFAULT_WRITE_TIMEOUT_MS;
            /**
             * By default cookies go to the WebView cookie store through PersistentCookieJar,
             * responses are decoded with Gson, and retryOnFailure and cacheEnabled start false.
             */
            public CookieJar cookieJar = new PersistentCookieJar();
            public List<InterceptorProvider> interceptors = new ArrayList<>();
            public boolean retryOnFailure;
            public boolean cacheEnabled;
            public Converter.Factory converterFactory = retrofit2.converter.gson.GsonConverterFactory.create(new Gson());
            public SslSocketFactoryProvider sslProvider;
            public HostnameVerifierProvider hostnameVerifierProvider;
            public EventListener.Factory eventListenerFactory;

            /**
             * These static getters mirror the fields for code that holds a builder.
             */
            public static ConnectionPool getConnectionPool(ClientConfigBuilder builder) {
                return builder.connectionPool;
            }

            public static long getConnectTimeoutMs(ClientConfigBuilder builder) {
                return builder.connectTimeoutMs;
            }

            public static boolean getRetryOnFailure(ClientConfigBuilder builder) {
                return builder.retryOnFailure;
            }

            public static boolean getCacheEnabled(ClientConfigBuilder builder) {
                return builder.cacheEnabled;
            }

            public static long getReadTimeoutMs(ClientConfigBuilder builder) {
                return builder.readTimeoutMs;
            }

            public static long getWriteTimeoutMs(ClientConfigBuilder builder) {
                return builder.writeTimeoutMs;
            }

            public static CookieJar getCookieJar(ClientConfigBuilder builder) {
                return builder.cookieJar;
            }

            public static List getInterceptors(ClientConfigBuilder builder) {
                return builder.interceptors;
            }

            public static Converter.Factory getConverterFactory(ClientConfigBuilder builder) {
                return builder.converterFactory;
            }

            public static SslSocketFactoryProvider getSslProvider(ClientConfigBuilder builder) {
                return builder.sslProvider;
            }

            public static HostnameVerifierProvider getHostnameVerifierProvider(ClientConfigBuilder builder) {
                return builder.hostnameVerifierProvider;
            }

            public static EventListener.Factory getEventListenerFactory(ClientConfigBuilder builder) {
                return builder.eventListenerFactory;
            }

            public ClientConfigBuilder connectionPool(@NonNull ConnectionPool connectionPool) {
                this.connectionPool = connectionPool;
                return this;
            }

            public ClientConfigBuilder connectTimeout(long timeout) {
                this.connectTimeoutMs = timeout;
                return this;
            }

            public ClientConfigBuilder readTimeout(long timeout) {
                this.readTimeoutMs = timeout;
                return this;
            }

            public ClientConfigBuilder writeTimeout(long timeout) {
                this.writeTimeoutMs = timeout;
                return this;
            }

            public ClientConfigBuilder cookieJar(@NonNull CookieJar cookieJar) {
                this.cookieJar = cookieJar;
                return this;
            }

            public ClientConfigBuilder addInterceptor(@NonNull InterceptorProvider interceptor) {
                // Duplicates are judged by equals, so adding the same provider twice keeps one
                // entry and yields one interceptor.
                if (!this.interceptors.contains(interceptor)) {
                    this.interceptors.add(interceptor);
                }
                return this;
            }

            public ClientConfigBuilder retryOnFailure(boolean retryOnFailure) {
                this.retryOnFailure = retryOnFailure;
                return this;
            }

            public ClientConfigBuilder cacheEnabled(boolean cacheEnabled) {
                this.cacheEnabled = cacheEnabled;
                return this;
            }

            public ClientConfigBuilder converterFactory(@NonNull Converter.Factory factory) {
                this.converterFactory = factory;
                return this;
            }

            public ClientConfigBuilder sslProvider(@Nullable SslSocketFactoryProvider sslProvider) {
                this.sslProvider = sslProvider;
                return this;
            }

            public ClientConfigBuilder hostnameVerifierProvider(@Nullable HostnameVerifierProvider hostnameVerifierProvider) {
                this.hostnameVerifierProvider = hostnameVerifierProvider;
                return this;
            }

            public ClientConfigBuilder eventListenerFactory(@Nullable EventListener.Factory eventListenerFactory) {
                this.eventListenerFactory = eventListenerFactory;
                return this;
            }

            public void build() {
                // Read before setInstance, so the first build, including the lazy one in
                // getOrInitConfig, notifies nobody.
                boolean isInit = getInstance() != null;
                setInstance(new NetworkClient.ClientConfig(this));
                if (isInit) {
                    // a configuration already existed, so listeners are told it was replaced
                    List<InitCallback> snapshot;
                    // Copying under the set's own lock keeps the iteration from racing with add or
                    // remove; the callbacks then run outside that lock, on the thread that called
                    // build.
                    synchronized (NetworkClient.listeners) {
                        snapshot = new ArrayList<>(NetworkClient.listeners);
                    }
                    Iterator iterator = snapshot.iterator();

                    while (iterator.hasNext()) {
                        InitCallback callback = (InitCallback) iterator.next();
                        // instance already holds the new config here, so a callback that calls
                        // getOkHttpClient gets the new client.
                        callback.onConfigChanged();
                    }

                }
            }
        }
    }

    /** Told when the shared client config is replaced. */
    public interface InitCallback {
        /**
         * Called only when build() replaces an existing config, never for the first one.
         */
        void onConfigChanged();
    }
}
