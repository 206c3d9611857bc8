/*
 * Supplies a hostname verifier for buildClient; a null result leaves the client's existing
 * verifier in place.
 */
package app.http;

import androidx.annotation.Nullable;

import javax.net.ssl.HostnameVerifier;

public interface HostnameVerifierProvider {
    @Nullable
    HostnameVerifier getHostnameVerifier();
}
