package com.elnoren.study.account;

import android.util.Pair;

import app.network.UserAgentHeaders;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the passport calls as the app's client: its user agent and language headers on each request.
 */
public class AccountInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Pair<String, String> header : new UserAgentHeaders().getHeaders()) {
            if (header.second != null) {
                builder.header(header.first, header.second);
            }
        }
        return chain.proceed(builder.build());
    }
}
