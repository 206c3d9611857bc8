/*
 * Supplies the OkHttp client that a request builder adopts through setClientProvider, which reads
 * it once at that call.
 */
package app.http;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

public interface ClientProvider {
    @NonNull
    OkHttpClient getClient();
}
