/*
 * Builds HttpConfig objects from NetworkManager's current trust flag, header factory and cookie
 * handler, with fixed timeouts and optional token and sign interceptors.
 */
package app.net2;

import app.config3.AppSecretConfig;
import app.debug.HttpDebugConfig;
import app.okhttp.HttpConfig;

public class OkHttpConfigs {

    public static HttpConfig createDefaultConfig() {
        return buildConfig(false, false);
    }

    public static HttpConfig createConfig(boolean addTokenInterceptor) {
        return buildConfig(addTokenInterceptor, false);
    }

    /**
     * Values are read at call time. The sign interceptor is added only when addSign is true and
     * HttpDebugConfig already holds one; otherwise it is left out with no error.
     */
    public static HttpConfig buildConfig(boolean addTokenInterceptor, boolean addSign) {
        HttpConfig config = new HttpConfig();
        config.setTrustServerCertificate(NetworkManager.isTrustServerCertificate());
        // Connect timeout 15 s; read and write timeouts 30 s each.
        config.setConnectTimeoutMillis(15000L);
        config.setReadTimeoutMillis(30000L);
        config.setWriteTimeoutMillis(30000L);
        config.setHeaderInterceptorFactory(NetworkManager.getHeaderInterceptorFactory());
        config.setCookieHandler(NetworkManager.getCookieHandler());
        if (addTokenInterceptor) {
            config.addNetworkInterceptor(new AppSecretConfig().build());
        }
        if (addSign && HttpDebugConfig.getInstance().signInterceptor != null) {
            config.addSignInterceptor(HttpDebugConfig.getInstance().signInterceptor);
        }
        return config;
    }


}
