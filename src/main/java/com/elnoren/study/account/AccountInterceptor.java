package com.elnoren.study.account;

import android.util.Pair;

import app.http2.TokenInterceptor;
import app.network.UserAgentHeaders;

import okhttp3.Request;

/**
 * Sends the passport calls as the app's client: each request gets its user agent and language headers.
 */
public class AccountInterceptor extends TokenInterceptor {

    public AccountInterceptor() {
        super(request -> {
            Request.Builder builder = request.newBuilder();
            for (Pair<String, String> header : new UserAgentHeaders().getHeaders()) {
                if (header.second != null) {
                    builder.header(header.first, header.second);
                }
            }
            return builder.build();
        });
    }
}
