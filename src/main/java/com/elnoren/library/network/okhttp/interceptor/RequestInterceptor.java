/*
 * Adds a fixed map of parameters to each outgoing OkHttp request. For GET they are appended to the
 * URL query; for any other method they form a body, and the request is rebuilt as a POST carrying
 * it. The configured fields are read into locals at the start of intercept, and a null or empty
 * map passes the request through unchanged.
 */
package com.elnoren.library.network.okhttp.interceptor;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    public METHOD method;
    public Map<String, String> queryParams;
    public Charset charset;

    public RequestInterceptor(METHOD method, Map<String, String> queryParams) {
        this(method, queryParams, null);
    }

    /**
     * A null charset leaves the encoding of keys and values to OkHttp's own defaults in both
     * branches.
     */
    public RequestInterceptor(METHOD method, Map<String, String> queryParams, Charset charset) {
        this.method = method;
        this.queryParams = queryParams;
        this.charset = charset;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        METHOD method = this.method;
        Map<String, String> queryParams = this.queryParams;
        Charset requestCharset = this.charset;
        if (queryParams != null && !queryParams.isEmpty()) {
            if (method == METHOD.GET) {
                HttpUrl.Builder newBuilder = originRequest.url().newBuilder();
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    String paramKey = entry.getKey();
                    String paramValue = entry.getValue();
                    // Null keys are skipped and keys are trimmed. A null value becomes an empty
                    // string, so the parameter still appears as "key=".
                    if (paramKey == null) {
                        continue;
                    }
                    paramKey = paramKey.trim();
                    if (paramValue == null) {
                        paramValue = "";
                    }
                    // The key and value are URL-encoded here with the configured charset and added
                    // as already encoded, so HttpUrl does not escape them again.
                    if (requestCharset != null) {
                        // URLEncoder takes the charset name from Charset.toString. It encodes
                        // spaces as '+', and the result is added as already encoded.
                        newBuilder.addEncodedQueryParameter(URLEncoder.encode(paramKey, requestCharset.toString()), URLEncoder.encode(paramValue, requestCharset.toString()));
                    } else {
                        newBuilder.addQueryParameter(paramKey, paramValue);
                    }
                }
                HttpUrl newUrl = newBuilder.build();
                originRequest = originRequest.newBuilder().url(newUrl).build();
            } else {
                FormBody.Builder formBuilder;
                if (requestCharset != null) {
                    formBuilder = new FormBody.Builder(requestCharset);
                } else {
                    formBuilder = new FormBody.Builder();
                }
                for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
                FormBody formBody = formBuilder.build();
                if (formBody != null) {
                    originRequest = originRequest.newBuilder().post(formBody).build();
                }
            }
        }
        // Proceeds with the rewritten request, or with the original one when no parameters were
        // configured.
        return chain.proceed(originRequest);
    }

    public enum METHOD {
        POST, GET
    }
}
