/*
 * Hostname verifier provider that supplies none: it returns null, so no custom verifier is
 * provided.
 */
package app.network;

import androidx.annotation.Nullable;

import app.http.HostnameVerifierProvider;

import javax.net.ssl.HostnameVerifier;

public class DefaultHostnameVerifier implements HostnameVerifierProvider {
    @Nullable
    @Override
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }
}
