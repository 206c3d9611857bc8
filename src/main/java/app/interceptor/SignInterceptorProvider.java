/*
 * Supplies an OkHttp interceptor by building a new SignInterceptor on each call, passing it the
 * shared AccountTokenProvider and AccountSessionProvider instances.
 */
package app.interceptor;

import signing.SignInterceptor;

import app.network.AccountSessionProvider;
import app.network.AccountTokenProvider;

import app.http.InterceptorProvider;

import okhttp3.Interceptor;

public class SignInterceptorProvider implements InterceptorProvider {
    @Override
    public Interceptor createInterceptor() {
        return new SignInterceptor(AccountTokenProvider.getInstance(),
                AccountSessionProvider.getInstance());
    }
}
