/*
 * Hands out Retrofit instances over three shared OkHttp clients (plain, token and sign). For
 * callers that need their own client, it returns an HttpClientBuilder set from NetworkManager's
 * current settings.
 */
package app.net2;

import app.config3.AppSecretConfig;
import network.HttpClientBuilder;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class RetrofitProvider {


    /**
     * The JVM builds all three clients once, together, on first use of this holder, from
     * NetworkManager's config at that moment. Later setting changes, or a sign interceptor set
     * afterwards, never reach them.
     */
    public static final class ClientHolder {
        // 默认
        public static final OkHttpClient DEFAULT_CLIENT = OkHttpConfigs.createDefaultConfig().build();
        // token
        public static final OkHttpClient TOKEN_CLIENT = OkHttpConfigs.buildConfig(true, false).build();

        //sign
        public static final OkHttpClient SIGN_CLIENT = OkHttpConfigs.buildConfig(false, true).build();

    }

    public static HttpClientBuilder createRetrofitBuilder() {
        // Reads the settings on each call, unlike the shared clients, so it reflects the latest
        // configuration.
        return new HttpClientBuilder()
                .setTrustServerCertificate(NetworkManager.isTrustServerCertificate())
                .setHeaderInterceptorFactory(NetworkManager.getHeaderInterceptorFactory())
                .setCookieHandler(NetworkManager.getCookieHandler());
    }

    public static HttpClientBuilder createRetrofitBuilderWithToken() {
        return createRetrofitBuilder().addNetworkInterceptors(new AppSecretConfig().build());
    }

    public static Retrofit createRetrofit(String baseUrl) {
        // Each call makes a new HttpClientBuilder, but the OkHttpClient is the shared default one.
        return new HttpClientBuilder().build(ClientHolder.DEFAULT_CLIENT, baseUrl);
    }


    @Deprecated
    public static Retrofit createRetrofitMaybeToken(String baseUrl, boolean addToken) {
        return addToken
                ? new HttpClientBuilder().build(ClientHolder.TOKEN_CLIENT, baseUrl)
                : new HttpClientBuilder().build(ClientHolder.DEFAULT_CLIENT, baseUrl);
    }


    //包含sign
    public static Retrofit createSignedRetrofit(String baseUrl) {
        return new HttpClientBuilder().build(ClientHolder.SIGN_CLIENT, baseUrl);
    }

    public static Retrofit createTokenRetrofit(String baseUrl) {
        return new HttpClientBuilder().build(ClientHolder.TOKEN_CLIENT, baseUrl);
    }


}
