/*
 * Bundles one HTTP exchange's URL, request, response and timing into a Log entry and renders them
 * as one multi-line text block for the log writer. Instances come only from HttpLogBuilder, whose
 * chainable setters fill public fields that the private constructor copies once; any part left
 * unset stays null.
 */
package com.elnoren.mobile.http.log;

import androidx.annotation.Nullable;

import com.elnoren.android.log.Log;

public class HttpLog extends Log {
    private final HttpRequest httpRequest;
    private final HttpResponse httpResponse;
    private final HttpTime httpTime;
    private final String url;

    public static class HttpLogBuilder {
        public String url;
        public HttpTime httpTime;
        public HttpRequest httpRequest;
        public HttpResponse httpResponse;

        public HttpLog build() {
            return new HttpLog(this);
        }

        public HttpLogBuilder httpTime(HttpTime httpTime) {
            this.httpTime = httpTime;
            return this;
        }

        public HttpLogBuilder httpRequest(HttpRequest httpRequest) {
            this.httpRequest = httpRequest;
            return this;
        }

        public HttpLogBuilder httpResponse(HttpResponse httpResponse) {
            this.httpResponse = httpResponse;
            return this;
        }

        public HttpLogBuilder url(String url) {
            this.url = url;
            return this;
        }
    }

    private HttpLog(HttpLogBuilder builder) {
        url = builder.url;
        httpRequest = builder.httpRequest;
        httpResponse = builder.httpResponse;
        httpTime = builder.httpTime;
    }

    /**
     * Each part gets its own label line, with request and response text starting on the next line.
     * A null part leaves its label with nothing after it, so all four labels appear in the same
     * order every time.
     */
    @Nullable
    @Override
    public String string() {
        return "url: " + url + '\n' +
                "httpRequest: " + (httpRequest != null ? '\n' + httpRequest.toString() : "") + '\n' +
                "httpResponse: " + (httpResponse != null ? '\n' + httpResponse.toString() : "") + '\n' +
                "httpTime: " + (httpTime != null ? httpTime.toString() : "");
    }
}
