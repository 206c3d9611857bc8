/*
 * Fluent builder that collects HTTP settings and produces a Retrofit instance. The setters only
 * store values. build assembles an OkHttpClient through HttpConfig unless one is passed in, then
 * picks call adapter and converter factories by priority. A custom call adapter factory replaces
 * both defaults, and converterFactory wins over jsonConverter, which wins over plain Gson. Values
 * are read when build runs, so one builder can be changed and built again.
 */
package network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.JsonUtils;
import app.http2.TokenInterceptor;
import app.net2.HeaderInterceptorFactory;
import app.net3.CookieHandler;
import app.okhttp.HttpConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class HttpClientBuilder {

    public HeaderInterceptorFactory headerInterceptorFactory;

    /**
     * Passed to HttpConfig only when build creates the client.
     */
    public boolean trustServerCertificate;

    /**
     * Used only when converterFactory is null; it is then wrapped in ConverterFactory for every
     * response.
     */
    public ResponseConverter<?> jsonConverter;

    public CallAdapter.Factory callAdapterFactory;

    public Converter.Factory converterFactory;

    /**
     * By default, 15000 ms for connect and 30000 ms for read and write.
     */
    public long connectTimeoutMillis = 1000L * 15;
    public long readTimeoutMillis = 1000L * 30;
    public long writeTimeoutMillis = 1000L * 30;

    /**
     * Handed to HttpConfig only when build creates the client.
     */
    public CookieHandler cookieHandler;

    /**
     * 如果body为空，是否直接生成一个异常返回
     */
    public boolean throwApiDataEmptyException = true;

    /**
     * Ordinary interceptors, in the order added; the list starts empty.
     */
    public List<Interceptor> interceptors = new ArrayList<>();

    /**
     * Stays null until a network interceptor method runs.
     */
    public List<Interceptor> networkInterceptors;

    /**
     * All fields start with the defaults above; nothing is built until build runs.
     */
    public HttpClientBuilder() {
    }

    public HttpClientBuilder setConverterFactory(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;
        return this;
    }

    public HttpClientBuilder setCookieHandler(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
        return this;
    }

    public HttpClientBuilder setTrustServerCertificate(boolean trustServerCertificate) {
        this.trustServerCertificate = trustServerCertificate;
        return this;
    }

    public HttpClientBuilder setJsonConverter(ResponseConverter<?> jsonConverter) {
        this.jsonConverter = jsonConverter;
        return this;
    }

    /**
     * Copies only the three timeouts; other HttpConfig settings are not read.
     */
    public HttpClientBuilder config(app.okhttp.HttpConfig config) {
        this.connectTimeoutMillis = config.connectTimeoutMillis;
        this.readTimeoutMillis = config.readTimeoutMillis;
        this.writeTimeoutMillis = config.writeTimeoutMillis;
        return this;
    }

    public HttpClientBuilder setCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
        this.callAdapterFactory = callAdapterFactory;
        return this;
    }

    public HttpClientBuilder setConnectTimeoutMillis(long connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        return this;
    }

    public HttpClientBuilder setHeaderInterceptorFactory(HeaderInterceptorFactory headerInterceptorFactory) {
        this.headerInterceptorFactory = headerInterceptorFactory;
        return this;
    }

    public HttpClientBuilder setThrowApiDataEmptyException(boolean throwApiDataEmptyException) {
        this.throwApiDataEmptyException = throwApiDataEmptyException;
        return this;
    }

    public HttpClientBuilder setWriteTimeoutMillis(long writeTimeoutMillis) {
        this.writeTimeoutMillis = writeTimeoutMillis;
        return this;
    }

    public HttpClientBuilder setReadTimeoutMillis(long readTimeoutMillis) {
        this.readTimeoutMillis = readTimeoutMillis;
        return this;
    }

    /**
     * Appends to the existing list, skipping null entries; e.g. (a, null, b) adds a then b. Even a
     * null or empty array creates the list.
     */
    public HttpClientBuilder addNetworkInterceptors(Interceptor... interceptor) {
        if (this.networkInterceptors == null) {
            this.networkInterceptors = new ArrayList<>();
        }

        if (interceptor != null && interceptor.length > 0) {
            for (Interceptor interceptor1 : interceptor) {
                if (interceptor1 != null) {
                    this.networkInterceptors.add(interceptor1);
                }
            }
        }

        return this;
    }

    public HttpClientBuilder addInterceptors(Interceptor... interceptors) {
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor != null) {
                    this.interceptors.add(interceptor);
                }
            }
        }
        return this;
    }

    /**
     * Adds without a null check, unlike addInterceptors.
     */
    public HttpClientBuilder addInterceptor(@NonNull Interceptor interceptor) {
        this.interceptors.add(interceptor);
        return this;
    }

    /**
     * Replaces the earlier list: clears it, then adds the non-null entries.
     */
    public HttpClientBuilder setNetworkInterceptors(Interceptor... interceptor) {
        if (this.networkInterceptors == null) {
            this.networkInterceptors = new ArrayList<>();
        } else {
            this.networkInterceptors.clear();
        }

        if (interceptor != null && interceptor.length > 0) {
            for (Interceptor interceptor1 : interceptor) {
                if (interceptor1 != null) {
                    this.networkInterceptors.add(interceptor1);
                }
            }
        }

        return this;
    }

    /**
     * 用户定义url
     */
    public Retrofit build(@NonNull String baseUrl) {
        // Passing null makes the other build create the client from this builder's settings.
        return build(null, baseUrl);
    }

    /**
     * 用户自定义url与OkHttpClient
     *
     * @param okHttpClient 网络访问基类
     * @param baseUrl      URL
     */
    public Retrofit build(@Nullable OkHttpClient okHttpClient,
                          @NonNull String baseUrl) {
        // When a client is passed in, the timeouts, interceptors, cookie handler, header factory
        // and trust flag are not applied; only the Retrofit-level settings below are.
        if (okHttpClient == null) {
            // HTTP参数设置
            HttpConfig config = new HttpConfig();
            // Every setting below is copied into a new HttpConfig, which then builds the client.
            config.setTrustServerCertificate(trustServerCertificate);

            config.setConnectTimeoutMillis(connectTimeoutMillis);
            config.setReadTimeoutMillis(readTimeoutMillis);
            config.setWriteTimeoutMillis(writeTimeoutMillis);
            // 请求头拦截器工厂类
            config.setHeaderInterceptorFactory(headerInterceptorFactory);
            // 普通拦截器
            List<Interceptor> interceptorList = new ArrayList<>();
            // Ordinary interceptors go in one array handed to HttpConfig; network interceptors are
            // added to HttpConfig as network interceptors.
            if (this.interceptors != null) {
                interceptorList.addAll(this.interceptors);
            }

            // Copied into an array at build time, so interceptors added afterwards do not reach
            // this client.
            Interceptor[] interceptors = new Interceptor[interceptorList.size()];
            interceptorList.toArray(interceptors);

            config.setInterceptors(interceptors);
            config.setCookieHandler(cookieHandler);
            // 网络拦截器
            if (this.networkInterceptors != null) {
                // Added one by one, in list order.
                for (Interceptor networkInterceptor : this.networkInterceptors) {
                    config.addNetworkInterceptor(networkInterceptor);
                }
            }
            okHttpClient = config.build();
        }

        final Retrofit.Builder builder = new Retrofit.Builder();
        // The same client serves every call made through the returned Retrofit.
        builder.client(okHttpClient);
        // Callbacks come back on the main thread, as Retrofit does by itself on a device.
        builder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        // 设置BaseURL
        builder.baseUrl(baseUrl);
        // Retrofit asks call adapter factories in the order they were added: the LiveData factory
        // first, then the RxJava one for other return types.
        if (callAdapterFactory != null) {
            // A custom factory is the only one registered, and throwApiDataEmptyException is then
            // not used.
            builder.addCallAdapterFactory(callAdapterFactory);
        } else {
            // 默认RxJavaCallAdapterFactory
            builder.addCallAdapterFactory(CallAdapterFactory.create(throwApiDataEmptyException));
            builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        }

        // JSON转化
        if (converterFactory != null) {
            // A custom converter factory is the only one registered, so it must handle both
            // request and response bodies.
            builder.addConverterFactory(converterFactory);
        } else {
            // With no custom factory, a supplied ResponseConverter parses every response;
            // otherwise the shared Gson from JsonUtils handles both directions.
            if (jsonConverter != null) {
                builder.addConverterFactory(ConverterFactory.create(jsonConverter));
            } else {
                builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(JsonUtils.getGson()));
            }
        }
        return builder.build();
    }
}
