/*
 * Captures a snapshot of each OkHttp request and, depending on debug settings, its response, and
 * writes it to the app logger with timing data. intercept stores an HttpTime, the request snapshot
 * and any response snapshot in HttpThreadLocals holders, where HttpTimingListener fills in
 * durations and may log and clear them first. Afterwards intercept logs only if the request
 * snapshot is still held and callTime is above zero; on an exception it logs an error with the
 * throwable, then rethrows. Thread locals mean the listener sees these objects only when its
 * callbacks run on the thread that called intercept.
 */
package com.elnoren.android.http1.log;

import android.os.SystemClock;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import com.elnoren.android.log.LogFacade;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Buffer;
import okio.Okio;

import app.debug.HttpDebugConfig;
import app.httplog.HttpThreadLocals;

public class HttpLogInterceptor implements Interceptor {

    @NonNull
    public final HttpRequest buildHttpRequest(Request request) throws IOException {
        // Type and length are read only when the body declares a content type; a GET with no body
        // keeps null and 0, and OkHttp reports an unknown length as -1.
        long contentLength = 0;
        String contentType = null;
        RequestBody requestBody = request.body();
        if (requestBody != null && request.body().contentType() != null) {
            MediaType mediaType = request.body().contentType();
            contentType = mediaType != null ? mediaType.toString() : null;
            contentLength = request.body().contentLength();
        }
        // Query parameters in URL order; a repeated name keeps only its last value, so ?a=1&a=2
        // records a:2.
        Map<String, String> queries = new LinkedHashMap<>();
        HttpUrl httpUrl = request.url();
        int querySize = httpUrl.querySize();
        for (int i = 0; i < querySize; i++) {
            queries.put(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
        }
        Map<String, String> form = new LinkedHashMap<>();
        String method = request.method();
        // Form fields are captured only for POST bodies built as FormBody; other bodies such as
        // JSON leave the map empty, and duplicate names again collapse to the last value.
        if ("POST".equalsIgnoreCase(method)) {
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                int size = formBody.size();
                for (int i = 0; i < size; i++) {
                    form.put(formBody.name(i), formBody.value(i));
                }
            }
        }
        return new HttpRequest.Builder()
                .setMethod(request.method())
                .setContentType(contentType)
                .setContentLength(contentLength)
                .setHeaders(request.headers().toMultimap())
                .setCookies(CookieManager.getInstance().getCookie(request.url().toString()))
                .setQueries(queries)
                .setForm(form)
                .build();
    }

    @NonNull
    public final HttpResponse buildHttpResponse(Response response) {
        long contentLength = 0;
        String contentType = null;
        ResponseBody responseBody = response.body();
        if (responseBody != null && response.body().contentType() != null) {
            MediaType mediaType = response.body().contentType();
            contentType = mediaType != null ? mediaType.toString() : null;
            contentLength = response.body().contentLength();
        }
        String body = null;
        // The body text is read only when body logging is enabled for this URL and the status is
        // in the 200-299 range.
        if (HttpDebugConfig.shouldLogBody(response.request().url().toString())) {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // Any failure while reading just leaves the body out of the snapshot; it does
                    // not fail the call.
                    try {
                        BufferedSource source = response.body().source();
                        // Pulls the whole body into the source's buffer; reading from a clone
                        // leaves that buffer intact, so the caller still receives the full body.
                        source.request(Long.MAX_VALUE); // Buffer the entire body.
                        try (Buffer buffer = source.getBuffer().clone()) {
                            body = Okio.buffer((okio.Source) buffer).readByteString()
                                    .utf8();
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return new HttpResponse.Builder()
                .setCode(response.code())
                .setHeaders(response.headers().toMultimap())
                .setContentType(contentType)
                .setContentLength(contentLength)
                .setBody(body)
                .build();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        HttpTime httpTime = new HttpTime();
        // Monotonic start used as the base for callTime; the wall-clock string is for display, and
        // a new SimpleDateFormat per call avoids sharing a formatter that is not thread-safe.
        httpTime.setStartTimeL(SystemClock.elapsedRealtime());
        httpTime.setStartTime(new SimpleDateFormat(HttpTime.DATE_FORMAT_PATTERN, Locale.US).format(new Date()));
        HttpThreadLocals.timeHolder.set(httpTime);
        HttpResponse httpResponse = null;
        Response response;
        try {
            Request request = chain.request();
            HttpRequest httpRequest = buildHttpRequest(request);
            HttpThreadLocals.requestHolder.set(httpRequest);
            response = chain.proceed(request);
            // A response snapshot is built if logging is on, if the status is outside 200-299, or
            // if body logging applies to the URL; a 404 with logging off still gets one.
            if (HttpDebugConfig.getInstance().logEnabled || !response.isSuccessful() || HttpDebugConfig.shouldLogBody(chain.request().url().toString())) {
                httpResponse = buildHttpResponse(response);
                HttpThreadLocals.responseHolder.set(httpResponse);
            }
        } catch (Throwable throwable) {
            // Rethrowing inside try lets the finally block log and clear state while the original
            // throwable still propagates unchanged.
            try {
                throw throwable;
            } finally {
                HttpRequest httpRequest = HttpThreadLocals.requestHolder.get();
                if (httpRequest != null) {
                    // httpResponse is still null when proceed itself threw, so such an entry has
                    // an empty response section.
                    if (httpTime.getCallTime() > 0) {
                        try {
                            HttpLog log = new HttpLog.Builder()
                                    .setUrl(chain.request().url().toString())
                                    .setHttpRequest(httpRequest)
                                    .setHttpResponse(httpResponse)
                                    .setHttpTime(httpTime)
                                    .build();
                            LogFacade.createWriter().logger().logError(log.string(), throwable);
                        } finally {
                            HttpThreadLocals.requestHolder.remove();
                            HttpThreadLocals.responseHolder.remove();
                            HttpThreadLocals.timeHolder.remove();
                        }
                    }
                    HttpThreadLocals.requestHolder.remove();
                    HttpThreadLocals.responseHolder.remove();
                    HttpThreadLocals.timeHolder.remove();
                }
            }
        }
        // Normal path: log only when the listener has set callTime but not yet cleared the
        // holders, and only if a response snapshot was built.
        HttpRequest httpRequest = HttpThreadLocals.requestHolder.get();
        if (httpRequest != null) {
            if (httpTime.getCallTime() > 0) {
                try {
                    if (httpResponse != null) {
                        HttpLog log = new HttpLog.Builder()
                                .setUrl(chain.request().url().toString())
                                .setHttpRequest(httpRequest)
                                .setHttpResponse(httpResponse)
                                .setHttpTime(httpTime)
                                .build();
                        LogFacade.createWriter().logger().log(log.string());
                    }
                } finally {
                    HttpThreadLocals.requestHolder.remove();
                    HttpThreadLocals.responseHolder.remove();
                    HttpThreadLocals.timeHolder.remove();
                }
            }
            HttpThreadLocals.requestHolder.remove();
            HttpThreadLocals.responseHolder.remove();
            HttpThreadLocals.timeHolder.remove();
        }
        return response;
    }
}
