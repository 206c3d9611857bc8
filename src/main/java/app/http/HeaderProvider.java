/*
 * Adapts a header source into an InterceptorProvider: each createInterceptor call returns a new
 * HeaderInterceptor at priority 0 whose getHeaders delegates back to this provider, so headers are
 * looked up afresh on every request.
 */
package app.http;

import android.util.Pair;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;

public abstract class HeaderProvider implements InterceptorProvider {

    @NonNull
    @Override
    public Interceptor createInterceptor() {
        return new HeaderInterceptor() {

            @NonNull
            @Override
            public Pair<String, String>[] getHeaders() {
                return HeaderProvider.this.getHeaders();
            }
        };
    }

    @NonNull
    public abstract Pair<String, String>[] getHeaders();

}
