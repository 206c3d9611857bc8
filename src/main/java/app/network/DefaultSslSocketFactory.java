/*
 * SSL socket factory provider that returns null instead of a factory and trust manager pair, so no
 * custom TLS setup is provided.
 */
package app.network;

import android.util.Pair;

import androidx.annotation.Nullable;

import app.http.SslSocketFactoryProvider;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultSslSocketFactory implements SslSocketFactoryProvider {
    @Nullable
    @Override
    public Pair<SSLSocketFactory, X509TrustManager> getSslSocketFactory() {
        return null;
    }
}
