/*
 * Serializable snapshot of an outgoing HTTP request, created through its Builder and rendered as
 * indented text by toString. The Builder keeps its own LinkedHashMaps for headers, queries and
 * form, so insertion order is preserved and a null argument to a map setter leaves that map empty.
 * build hands those same map instances to the new object without copying them, so a later map
 * setter call on that builder also changes the built request.
 */
package com.elnoren.android.http1.log;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpRequest implements Serializable {
    private final String method;
    private final Map<String, List<String>> headers;
    private final String cookies;

    private final String contentType;
    private final long contentLength;

    private final Map<String, String> queries;
    private final Map<String, String> form;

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
        StringBuilder sb = new StringBuilder();
        // A null method, contentType or cookies value prints as the text null.
        sb.append("method: ").append(method).append('\n');
        sb.append("contentType: ").append(contentType).append('\n');
        sb.append("contentLength: ").append(contentLength).append('\n');
        // Headers are always printed, one per line; a single value prints bare and several print
        // bracketed, so Accept:[a] and X:[1,2] give '    Accept:a,' and '    X:[1,2]', while an
        // empty or null list leaves just 'name:'.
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
            // Every entry except the last gets a trailing comma; index counts entries to find the
            // last one.
            sb.append(index < this.headers.entrySet().size() - 1 ? ',' : "").append('\n');
            index++;
        }
        sb.append(']').append('\n');
        sb.append("cookies: ").append(cookies);

        // The queries and form sections appear only when non-empty, each starting on a new line
        // after the previous section.
        if (!queries.isEmpty()) {
            sb.append('\n').append("queries: ").append('[').append('\n');
            index = 0;
            for (Map.Entry<String, String> entry : queries.entrySet()) {
                sb.append("    ").append(entry.getKey()).append(':').append(entry.getValue()).append(index < queries.entrySet().size() - 1 ? ',' : "").append('\n');
                index++;
            }
            sb.append(']');
        }

        if (!form.isEmpty()) {
            sb.append('\n').append("form: ").append('[').append('\n');
            index = 0;
            for (Map.Entry<String, String> entry : form.entrySet()) {
                sb.append("    ").append(entry.getKey()).append(':').append(entry.getValue()).append(index < form.entrySet().size() - 1 ? ',' : "").append('\n');
                index++;
            }
            sb.append(']');
        }
        return sb.toString();
    }

    private HttpRequest(Builder builder) {
        this.method = builder.method;
        this.contentType = builder.contentType;
        this.contentLength = builder.contentLength;
        this.headers = builder.headers;
        this.cookies = builder.cookies;
        this.queries = builder.queries;
        this.form = builder.form;
    }

    /**
     * Defaults are empty maps, contentLength 0 and null strings, so a request built with no
     * setters still prints without failing.
     */
    public static class Builder {
        public String method;
        public String contentType;
        public long contentLength;
        public Map<String, List<String>> headers = new LinkedHashMap<>();
        public String cookies;
        public Map<String, String> queries = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();

        public HttpRequest build() {
            return new HttpRequest(this);
        }


        public Builder setContentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setCookies(String cookies) {
            this.cookies = cookies;
            return this;
        }

        /**
         * Clears first, so each call replaces the map contents rather than merging with earlier
         * ones.
         */
        public Builder setForm(Map<String, String> form) {
            this.form.clear();
            if (form != null) {
                this.form.putAll(form);
            }
            return this;
        }


        /**
         * Same replace-not-merge rule as setForm; the value lists themselves are shared with the
         * given map, not copied.
         */
        public Builder setHeaders(Map<String, List<String>> headers) {
            this.headers.clear();
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return this;
        }


        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }


        public Builder setQueries(Map<String, String> queries) {
            this.queries.clear();
            if (queries != null) {
                this.queries.putAll(queries);
            }
            return this;
        }
    }
}
