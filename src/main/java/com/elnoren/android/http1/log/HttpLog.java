/*
 * Immutable log record for one HTTP call, assembled with Builder and rendered by string() as
 * labeled lines for URL, request, response and timing.
 */
package com.elnoren.android.http1.log;

import androidx.annotation.Nullable;

import com.elnoren.android.log.Log;

public class HttpLog extends Log {
    private final String url;
    private final HttpRequest httpRequest;
    private final HttpResponse httpResponse;
    private final HttpTime httpTime;

    private HttpLog(HttpLog.Builder builder) {
        this.url = builder.url;
        this.httpRequest = builder.httpRequest;
        this.httpResponse = builder.httpResponse;
        this.httpTime = builder.httpTime;
    }

    /**
     * A missing request, response or time leaves just its label; the request and response dumps
     * start on a new line after their labels, while the time stays on the label's line, and a null
     * url prints as the text null.
     */
    @Nullable
    @Override
    public String string() {
        return "url: "
                + url
                + '\n'
                + "httpRequest: "
                + (httpRequest != null ? ("\n" + httpRequest.toString()) : "") + '\n'
                + "httpResponse: "
                + (httpResponse != null ? ("\n" + httpResponse.toString()) : "") + '\n'
                + "httpTime: "
                + (httpTime != null ? httpTime.toString() : "");
    }

    /**
     * Mutable holder that the private constructor reads once; build can be called with any subset
     * of fields set.
     */
    public static class Builder {
        public String url;
        public HttpRequest httpRequest;
        public HttpResponse httpResponse;
        public HttpTime httpTime;

        public HttpLog build() {
            return new HttpLog(this);
        }

        public Builder setHttpTime(HttpTime httpTime) {
            this.httpTime = httpTime;
            return this;
        }


        public Builder setHttpRequest(HttpRequest httpRequest) {
            this.httpRequest = httpRequest;
            return this;
        }


        public Builder setHttpResponse(HttpResponse httpResponse) {
            this.httpResponse = httpResponse;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
