/*
 * Serializable snapshot of an HTTP response: status code, headers, content type and length, and an
 * optional body text, built through its Builder. Unlike the request snapshot, the Builder stores
 * the caller's header map as given rather than copying it, and headers start out null.
 */
package com.elnoren.android.http1.log;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HttpResponse implements Serializable {
    private final int code;
    private final Map<String, List<String>> headers;

    private final String contentType;
    private final long contentLength;
    /**
     * The body has no getter and is visible only through toString.
     */
    private final String body;

    public int getCode() {
        return code;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * toString iterates headers directly, so setHeaders must have received a non-null map; a
     * response with no captured body prints 'body: null'.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("code: ").append(code).append('\n');
        // Headers use the same one-per-line, comma-separated format as the request dump; code 200
        // with header A:[x] prints 'code: 200', 'headers: [', '    A:x', ']'.
        sb.append("headers: ").append('[').append('\n');
        int index = 0;
        for (Map.Entry<String, List<String>> entry : this.headers.entrySet()) {
            sb.append("    ").append(entry.getKey()).append(':');
            List<String> values = entry.getValue();
            if (values != null && !values.isEmpty()) {
                if (values.size() == 1) {
                    sb.append(entry.getValue().get(0));
                } else {
                    sb.append('[');
                    for (int i = 0; i < values.size(); i++) {
                        sb.append(values.get(i)).append(i < values.size() - 1 ? ',' : "");
                    }
                    sb.append(']');
                }
            }
            sb.append(index < this.headers.entrySet().size() - 1 ? ',' : "").append('\n');
            index++;
        }
        sb.append(']').append('\n');
        sb.append("contentType: ").append(contentType).append('\n');
        sb.append("contentLength: ").append(contentLength).append('\n');
        sb.append("body: ").append(body);
        return sb.toString();
    }

    private HttpResponse(Builder builder) {
        this.code = builder.code;
        this.headers = builder.headers;
        this.contentType = builder.contentType;
        this.contentLength = builder.contentLength;
        this.body = builder.body;
    }

    /**
     * Every field defaults to zero or null, and build does not check that any were set.
     */
    public static class Builder {
        public int code;
        public Map<String, List<String>> headers;

        public String contentType;
        public long contentLength;
        public String body;

        public HttpResponse build() {
            return new HttpResponse(this);
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setContentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }


        public Builder setHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }
    }
}
