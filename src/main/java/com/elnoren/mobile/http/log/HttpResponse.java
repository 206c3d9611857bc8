/*
 * Holds the status code, headers, content type and length, and optionally the body text of an HTTP
 * response, and formats them as indented log text. HttpResponseBuilder fills public fields through
 * chainable setters, and build copies them in the private constructor.
 */
package com.elnoren.mobile.http.log;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HttpResponse implements Serializable {
    private final String body;
    private final int code;
    private final String contentType;
    private final long contentLength;
    private final Map<String, List<String>> headers;

    public static class HttpResponseBuilder {
        /**
         * Unlike the request builder, headers has no default and is stored by reference as given.
         * toString iterates it, so it must be set before build.
         */
        public Map<String, List<String>> headers;
        public int code;
        public long contentLength;
        public String contentType;
        /**
         * Stays null unless the interceptor read the body, which it does only for registered URLs
         * with a 2xx status; toString then prints "body: null".
         */
        public String body;

        public HttpResponse build() {
            return new HttpResponse(this);
        }

        public HttpResponseBuilder body(String body) {
            this.body = body;
            return this;
        }

        public HttpResponseBuilder code(int code) {
            this.code = code;
            return this;
        }

        public HttpResponseBuilder contentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public HttpResponseBuilder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public HttpResponseBuilder headers(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }
    }

    private HttpResponse(HttpResponseBuilder builder) {
        code = builder.code;
        headers = builder.headers;
        contentType = builder.contentType;
        contentLength = builder.contentLength;
        body = builder.body;
    }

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

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder
                .append("code: ").append(code).append('\n')
                .append("headers: ").append('[').append('\n');
        {
            int i = 0;
            // Uses the same header layout as the request: name:value, or name:[v1,v2] for several
            // values, with a comma after every line except the last.
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                builder.append("    ").append(e.getKey()).append(':');
                List<String> values = e.getValue();
                if (values != null && !values.isEmpty()) {
                    if (values.size() == 1) {
                        builder.append(values.get(0));
                    } else {
                        builder.append('[');
                        for (int j = 0; j < values.size(); j++) {
                            builder.append(values.get(j)).append(j < values.size() - 1 ? ',' : "");
                        }
                        builder.append(']');
                    }
                }

                builder.append(i < headers.entrySet().size() - 1 ? ',' : "").append('\n');
                i++;
            }
        }
        builder.append(']').append('\n')
                .append("contentType: ").append(contentType).append('\n')
                .append("contentLength: ").append(contentLength).append('\n')
                .append("body: ").append(body);

        return builder.toString();
    }
}
