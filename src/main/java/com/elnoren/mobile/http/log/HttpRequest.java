/*
 * Holds a snapshot of an outgoing HTTP request, including method, content type and length,
 * headers, WebView cookies, URL query parameters and POST form fields, and formats it as indented
 * text for the log. HttpRequestBuilder collects values through chainable setters, and build passes
 * the builder to the private constructor. toString renders headers, queries and form as bracketed
 * lists with one indented name:value line per entry.
 */
package com.elnoren.mobile.http.log;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest implements Serializable {
    private final Map<String, List<String>> headers;
    private final Map<String, String> queries;
    private final Map<String, String> form;
    private final String cookies;
    private final String method;
    private final String contentType;
    private final long contentLength;

    public static class HttpRequestBuilder {
        /**
         * Map fields start empty and the setters below never assign null to them, so toString can
         * iterate without null checks.
         */
        public Map<String/*name*/, List<String>/*values*/> headers = new LinkedHashMap<>();
        public String cookies;
        public Map<String, String> queries = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();
        public String method;
        public String contentType;
        public long contentLength;

        public HttpRequest build() {
            return new HttpRequest(this);
        }

        public HttpRequestBuilder contentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public HttpRequestBuilder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public HttpRequestBuilder cookies(String cookies) {
            this.cookies = cookies;
            return this;
        }

        public HttpRequestBuilder form(Map<String, String> form) {
            // Clears before copying, so each call replaces rather than merges; a null argument
            // leaves the map empty.
            this.form.clear();
            if (form != null) {
                this.form.putAll(form);
            }
            return this;
        }

        /**
         * Same replace behaviour as form. The value lists themselves are shared with the caller's
         * map, not copied.
         */
        public HttpRequestBuilder headers(Map<String, List<String>> headers) {
            this.headers.clear();
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }

        public HttpRequestBuilder method(String method) {
            this.method = method;
            return this;
        }

        public HttpRequestBuilder queries(Map<String, String> queries) {
            this.queries.clear();
            if (queries != null) {
                this.queries.putAll(queries);
            }
            return this;
        }
    }

    private HttpRequest(HttpRequestBuilder builder) {
        method = builder.method;
        contentType = builder.contentType;
        contentLength = builder.contentLength;
        // The built request keeps the builder's own map instances, so later setter calls on the
        // same builder also change an already built request.
        headers = builder.headers;
        cookies = builder.cookies;
        queries = builder.queries;
        form = builder.form;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCookies() {
        return cookies;
    }

    public Map<String, String> getForm() {
        return form;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getQueries() {
        return queries;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder
                .append("method: ").append(method).append('\n')
                .append("contentType: ").append(contentType).append('\n')
                .append("contentLength: ").append(contentLength).append('\n')
                .append("headers: ").append('[').append('\n');
        {
            int i = 0;
            // Each header prints as an indented name:value line, or name:[v1,v2] for several
            // values. A comma ends every line but the last: headers x with values 1 and 2, then y
            // with 3, print "    x:[1,2]," then "    y:3". A null or empty value list prints only
            // the name and colon.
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

                // i counts entries so that only the last entry gets no trailing comma.
                builder.append(i < headers.entrySet().size() - 1 ? ',' : "").append('\n');
                i++;
            }
        }
        builder.append(']').append('\n')
                .append("cookies: ").append(cookies);

        // Empty queries or form print [] on the label line itself, whereas the headers block
        // always opens and closes on separate lines.
        if (queries.isEmpty()) {
            builder.append('\n').append("queries: ").append("[]");
        } else {
            builder.append('\n').append("queries: ").append('[').append('\n');
            int i = 0;
            for (Map.Entry<String, String> e : queries.entrySet()) {
                builder.append("    ").append(e.getKey()).append(':').append(e.getValue()).append(i < queries.entrySet().size() - 1 ? ',' : "").append('\n');
                i++;
            }
            builder.append(']');
        }

        if (form.isEmpty()) {
            builder.append('\n').append("form: ").append("[]");
        } else {
            builder.append('\n').append("form: ").append('[').append('\n');
            int i = 0;
            for (Map.Entry<String, String> e : form.entrySet()) {
                builder.append("    ").append(e.getKey()).append(':').append(e.getValue()).append(i < form.entrySet().size() - 1 ? ',' : "").append('\n');
                i++;
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
