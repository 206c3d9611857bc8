/*
 * Supplies a TLS socket factory with its trust manager; buildClient uses them only when both are
 * non-null.
 */
package app.http;

import android.util.Pair;

import androidx.annotation.Nullable;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public interface SslSocketFactoryProvider {
    @Nullable
    Pair<SSLSocketFactory, X509TrustManager> getSslSocketFactory();
}
