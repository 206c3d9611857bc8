/*
 * Captures each OkHttp call's request, response and timing, publishes them to three shared holders
 * that the event listener also reads, and writes a combined HttpLog entry. intercept stamps the
 * start time and converts the outgoing Request to an HttpRequest before proceeding. After
 * proceeding, it converts the Response only when debugging, on a non-2xx status, or for a
 * registered URL. A static list of registered URLs, kept by addUrl and removeUrl, decides whose
 * successful response bodies are read into the log. Each side clears all three holders after it
 * has had its chance to log.
 */
package com.elnoren.mobile.http.log;

import android.os.SystemClock;
import android.webkit.CookieManager;

import app.http.PriorityInterceptor;

import com.elnoren.android.log.LogFacade;

import httplog.HttpEventListenerFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class HttpLogInterceptor extends PriorityInterceptor {

    public final boolean debug;
    /**
     * Shared by every interceptor instance; the copy-on-write list lets other threads iterate it
     * while addUrl or removeUrl change it.
     */
    public static final List<HttpUrl> urls = new CopyOnWriteArrayList<>();

    public HttpLogInterceptor(int interceptPriority, boolean debug) {
        super(interceptPriority);
        this.debug = debug;
    }

    // region URLs
    public static void addUrl(String url) {
        // Null or unparseable strings are ignored, and a URL that isSameUrl already matches
        // against a registered one is not added again.
        if (url != null) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl != null && !containsUrl(httpUrl)) {
                urls.add(httpUrl);
            }
        }
    }

    /**
     * Returns false for null or unparseable input, otherwise true when any registered URL matches
     * under isSameUrl.
     */
    public static boolean matchesUrl(String url) {
        if (url != null) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            return httpUrl != null && containsUrl(httpUrl);
        }
        return false;
    }

    public static boolean containsUrl(HttpUrl httpUrl) {
        if (httpUrl != null) {
            for (HttpUrl url : urls) {
                if (isSameUrl(httpUrl, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on identity, on identical full text, or on equal host and encoded path alone.
     * Scheme, port and query are therefore ignored: a URL with a query and a different scheme
     * still matches a registered one on the same host and path. Both arguments must be non-null.
     */
    public static boolean isSameUrl(HttpUrl url1, HttpUrl url2) {
        return url1 == url2
                || Objects.equals(url1.toString(), url2.toString())
                || Objects.equals(url1.host(), url2.host()) && Objects.equals(url1.encodedPath(), url2.encodedPath());
    }

    public static void removeUrl(String url) {
        if (url == null) {
            return;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            // Removes only the first registered URL that matches, then stops.
            for (Iterator<HttpUrl> iterator = urls.iterator(); iterator.hasNext(); ) {
                HttpUrl next = iterator.next();
                if (isSameUrl(next, httpUrl)) {
                    urls.remove(next);
                    break;
                }
            }
        }
    }
    // endregion URLs

    // region Utils
    public final HttpRequest toHttpRequest(Request request) throws IOException {
        // Type and length stay null and 0 unless the body declares a content type. When the body's
        // size is unknown, OkHttp reports its contentLength as -1, and that value is recorded.
        long contentLength = 0;
        String contentType = null;
        {
            RequestBody body = request.body();
            if (body != null && request.body().contentType() != null) {
                MediaType mediaType = request.body().contentType();
                contentType = mediaType != null ? mediaType.toString() : null;
                contentLength = request.body().contentLength();
            }
        }

        // Insertion order keeps parameters as they appear in the URL. A repeated name keeps only
        // its last value, so a=1&a=2 is logged as a:2.
        Map<String, String> queries = new LinkedHashMap<>();
        {
            HttpUrl httpUrl = request.url();
            int querySize = httpUrl.querySize();
            for (int i = 0; i < querySize; i++) {
                String name = httpUrl.queryParameterName(i);
                String value = httpUrl.queryParameterValue(i);
                queries.put(name, value);
            }
        }

        Map<String, String> fieldMap = new LinkedHashMap<>();
        {
            // Only POST form bodies are broken into fields; other methods and other body types
            // leave the form map empty, and repeated field names keep their last value.
            if ("POST".equalsIgnoreCase(request.method())) {
                RequestBody body = request.body();
                if (body instanceof FormBody) {
                    FormBody form = (FormBody) body;
                    int count = form.size();
                    for (int i = 0; i < count; i++) {
                        String name = form.name(i);
                        String value = form.value(i);
                        fieldMap.put(name, value);
                    }
                }
            }
        }

        // Cookies are read from the WebView cookie store for this URL, not from the request's own
        // headers.
        return new HttpRequest.HttpRequestBuilder()
                .method(request.method())
                .contentType(contentType)
                .contentLength(contentLength)
                .headers(request.headers().toMultimap())
                .cookies(CookieManager.getInstance().getCookie(request.url().toString()))
                .queries(queries)
                .form(fieldMap)
                .build();
    }

    /**
     * Type and length follow the same rule as toHttpRequest. The body text is read only for a
     * registered URL with a 2xx status. Any exception while reading is swallowed and leaves the
     * body null, so a read error does not reach the caller.
     */
    public final HttpResponse toHttpResponse(Response response) {
        long contentLength = 0;
        String contentType = null;
        {
            ResponseBody body = response.body();
            if (body != null && response.body().contentType() != null) {
                MediaType mediaType = response.body().contentType();
                contentType = mediaType != null ? mediaType.toString() : null;
                contentLength = response.body().contentLength();
            }
        }

        String responseBody = null;
        if (matchesUrl(response.request().url().toString())) {
            if (response.isSuccessful() /* 成功 */ && response.body() != null) {
                try {
                    BufferedSource source = response.body().source();
                    // Asks the source to buffer the whole body, so the clone below holds all of it
                    // rather than only what has been read so far.
                    source.request(Long.MAX_VALUE);
                    try (Buffer buffer = source.buffer().clone()) {
                        /* 从缓冲区流中复制响应体以进行日志记录，而不影响初始值，因为它是单次读取的 */
                        responseBody = Okio.buffer((Source) buffer)
                            .readByteString().utf8();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return new HttpResponse.HttpResponseBuilder()
                .code(response.code())
                .headers(response.headers().toMultimap())
                .contentType(contentType)
                .contentLength(contentLength)
                .body(responseBody)
                .build();
    }
    // endregion Utils

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // startTime uses the boot-relative clock that the listener subtracts from; startTimeF is
        // wall-clock text for display only.
        HttpTime httpTime = new HttpTime();
        {
            long startTime = SystemClock.elapsedRealtime(); /* 开机至今耗费的毫秒数 */
            String startTimeF = new SimpleDateFormat(HttpTime.DATE_FORMAT_PATTERN, Locale.US).format(new Date());
            httpTime.setStartTime(startTime);
            httpTime.setStartTimeF(startTimeF);
        }
        // Published before proceeding, so the listener's callbacks during the call can record
        // phase durations into this same object.
        HttpEventListenerFactory.TIME_HOLDER.set(httpTime);

        HttpResponse httpResponse = null;
        Response response;
        try {
            Request request = chain.request();
            HttpRequest httpRequest = toHttpRequest(request);
            HttpEventListenerFactory.REQUEST_HOLDER.set(httpRequest);
            response = chain.proceed(request);
            // A response is converted only when debugging, when the status is outside 2xx, or when
            // the URL is registered. Otherwise httpResponse stays null and this method writes
            // nothing.
            if (debug || !response.isSuccessful() || matchesUrl(chain.request().url().toString())) {
                httpResponse = toHttpResponse(response);
                HttpEventListenerFactory.RESPONSE_HOLDER.set(httpResponse);
            }
        } catch (Throwable throwable) {
            // Logs only when the request holder is still set and a call time above zero has been
            // recorded. Otherwise nothing is logged or cleared here, and the throwable is rethrown
            // either way.
            HttpRequest httpRequest = HttpEventListenerFactory.REQUEST_HOLDER.get();
            if (httpRequest != null && httpTime.getCallTime() > 0) {
                try {
                    HttpLog httpLog = new HttpLog.HttpLogBuilder()
                        .url(chain.request().url().toString())
                        .httpRequest(httpRequest)
                        .httpResponse(httpResponse)
                        .httpTime(httpTime)
                        .build();
                    LogFacade.createWriter().config().logger().logError(httpLog.string(), throwable);
                } finally {
                    HttpEventListenerFactory.REQUEST_HOLDER.remove();
                    HttpEventListenerFactory.RESPONSE_HOLDER.remove();
                    HttpEventListenerFactory.TIME_HOLDER.remove();
                }
            }
            throw throwable;
        }

        // The holders are only cleared here once the call has finished; otherwise the event listener clears them.
        HttpRequest httpRequest = HttpEventListenerFactory.REQUEST_HOLDER.get();
        // Same guard as the failure path. With no converted response nothing is written, but the
        // holders are still cleared in finally.
        if (httpRequest != null && httpTime.getCallTime() > 0) {
            try {
                if (httpResponse != null) {
                    HttpLog httpLog = new HttpLog.HttpLogBuilder()
                        .url(chain.request().url().toString())
                        .httpRequest(httpRequest)
                        .httpResponse(httpResponse)
                        .httpTime(httpTime)
                        .build();
                    LogFacade.createWriter().config().logger().log(httpLog.string());
                }
            } finally {
                HttpEventListenerFactory.REQUEST_HOLDER.remove();
                HttpEventListenerFactory.RESPONSE_HOLDER.remove();
                HttpEventListenerFactory.TIME_HOLDER.remove();
            }
        }
        return response;
    }
}
