/*
 * Contract for running Apache HTTP client requests, either returning futures or reporting to a
 * callback that receives the request, the response, a caller tag and any IOException.
 */
package com.elnoren.core;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP请求执行接口
 */
public interface HttpRequestExecutor {
    /**
     * Shared by executeAsync, enqueue and enqueueWithTag. It declares IOException, so a callback
     * may rethrow the failure it receives.
     */
    public static interface ResponseCallback {
        public void onResult(HttpUriRequest request, HttpResponse response, Object tag, IOException exception)
                throws IOException;
    }

    public boolean isReady();

    public Future<HttpResponse> execute(HttpUriRequest httpUriRequest);

    public Future<HttpResponse> execute(HttpUriRequest httpUriRequest, HttpContext httpContext);

    public void executeAsync(HttpUriRequest httpUriRequest, HttpContext httpContext, Object tag,
            ResponseCallback callback);

    public void enqueue(HttpUriRequest httpUriRequest, ResponseCallback callback);

    public void enqueueWithTag(HttpUriRequest request, Object callbackArg, ResponseCallback callback);
}
