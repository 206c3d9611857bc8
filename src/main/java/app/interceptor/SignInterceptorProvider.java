package app.interceptor;

import signing.SignInterceptor;

import app.network.AccountSessionProvider;
import app.network.AccountTokenProvider;

import interceptor.BaseInterceptorProvider;

import okhttp3.Interceptor;

public class SignInterceptorProvider extends BaseInterceptorProvider {
    @Override
    public Interceptor createInterceptor() {
        // Each call builds a new interceptor, but the token and session providers are shared
        // singletons.
        return new SignInterceptor(AccountTokenProvider.getInstance(),
                AccountSessionProvider.getInstance());
    }
}
