/*
 * Creates an interceptor; buildClient calls it once per provider for each client it builds.
 */
package app.http;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;

public interface InterceptorProvider {

    @NonNull
    Interceptor createInterceptor();

}
