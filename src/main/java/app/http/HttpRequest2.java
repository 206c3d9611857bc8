/*
 * Describes one HTTP request and the OkHttp client to send it with. RequestBuilder gathers method,
 * headers, body and client by mutating a Request.Builder, and build() freezes them into an
 * HttpRequest2 whose fields are fixed from then on. newCall wraps the built request in an
 * HttpClient and HttpCall, execute runs it through such a call, and newCallback starts an
 * HttpClient.ClientBuilder. The retry flag is only carried along to those classes; nothing here
 * reads it.
 */
package app.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest2 {
    public final Request request;
    public final OkHttpClient client;
    public final boolean retryOnFailure;

    public HttpRequest2(RequestBuilder builder) {
        // Request.Builder.build produces an immutable Request, so changes made to the builder
        // after this point do not reach this instance.
        request = RequestBuilder.getRequestBuilder(builder).build();
        client = RequestBuilder.getClient(builder);
        retryOnFailure = RequestBuilder.isRetryOnFailure(builder);
    }

    @NonNull
    public HttpCall newCall() {
        // Each call creates a new HttpCall around a new HttpClient, so one HttpRequest2 can be
        // sent several times.
        return new HttpCall(new HttpClient(this));
    }

    @NonNull
    public okhttp3.Response execute() throws java.io.IOException {
        // Goes through a new call each time; the caller must close the returned response to
        // release its connection.
        return newCall().execute();
    }

    @NonNull
    public HttpClient.ClientBuilder newCallback() {
        return new HttpClient.ClientBuilder(this);
    }

    /**
     * Mutable builder; each setter changes this instance and returns it for chaining. The client
     * can be replaced several times before build(): setClient and setClientProvider discard any
     * interceptor or redirect setting applied earlier by addInterceptor or followRedirects, so
     * those must come after.
     */
    public static class RequestBuilder {
        public Request.Builder requestBuilder;
        public OkHttpClient client;
        public boolean retryOnFailure;

        /**
         * OkHttp's url(String) throws IllegalArgumentException for a string that is not an http or
         * https url.
         */
        public RequestBuilder(@NonNull OkHttpClient client, @NonNull String url) {
            this.client = client;
            this.requestBuilder = new Request.Builder();
            this.requestBuilder.url(url);
        }

        public RequestBuilder(@NonNull OkHttpClient client, @NonNull URL url) {
            this.client = client;
            this.requestBuilder = new Request.Builder();
            this.requestBuilder.url(url);
        }

        public RequestBuilder(@NonNull OkHttpClient client, @NonNull HttpUrl url) {
            this.client = client;
            this.requestBuilder = new Request.Builder();
            this.requestBuilder.url(url);
        }

        /**
         * These static accessors read the builder's fields for the HttpRequest2 constructor.
         */
        public static Request.Builder getRequestBuilder(RequestBuilder builder) {
            return builder.requestBuilder;
        }

        public static OkHttpClient getClient(RequestBuilder builder) {
            return builder.client;
        }

        public static boolean isRetryOnFailure(RequestBuilder builder) {
            return builder.retryOnFailure;
        }

        public RequestBuilder addHeader(@NonNull String name, @NonNull String value) {
            // addHeader keeps existing values of the same name, while header below replaces them.
            this.requestBuilder.addHeader(name, value);
            return this;
        }

        @NonNull
        public HttpRequest2 build() {
            return new HttpRequest2(this);
        }

        public RequestBuilder cacheControl(@NonNull CacheControl cacheControl) {
            this.requestBuilder.cacheControl(cacheControl);
            return this;
        }

        public RequestBuilder setClient(@NonNull OkHttpClient client) {
            this.client = client;
            return this;
        }

        public RequestBuilder setClientProvider(@NonNull ClientProvider provider) {
            this.client = provider.getClient();
            return this;
        }

        public RequestBuilder delete() {
            this.requestBuilder.delete();
            return this;
        }

        public RequestBuilder delete(@Nullable RequestBody body) {
            this.requestBuilder.delete(body);
            return this;
        }

        public RequestBuilder get() {
            this.requestBuilder.get();
            return this;
        }

        public RequestBuilder head() {
            this.requestBuilder.head();
            return this;
        }

        public RequestBuilder header(@NonNull String name, @NonNull String value) {
            this.requestBuilder.header(name, value);
            return this;
        }

        public RequestBuilder headers(@NonNull Headers headers) {
            // Replaces every header set so far, including those from addHeader or header.
            this.requestBuilder.headers(headers);
            return this;
        }

        public RequestBuilder method(@NonNull String method, @Nullable RequestBody body) {
            // OkHttp checks the pair, throwing IllegalArgumentException for example for POST with
            // a null body or GET with a body.
            this.requestBuilder.method(method, body);
            return this;
        }

        @NonNull
        public HttpCall execute() {
            // Builds a new HttpRequest2 on each call and returns its newCall().
            return build().newCall();
        }

        /** Runs the request now and hands back its response, which the caller closes. */
        @NonNull
        public okhttp3.Response response() throws java.io.IOException {
            return build().execute();
        }

        /** Runs the request now; the body's stream of a successful response, closed by the caller. */
        @NonNull
        public java.io.InputStream inputStream() throws java.io.IOException {
            // Example: a 404 closes the response and throws IOException "HTTP 404"; only a 2xx
            // response with a body returns the stream.
            okhttp3.Response response = response();
            okhttp3.ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                throw new java.io.IOException("HTTP " + response.code());
            }
            return body.byteStream();
        }

        @NonNull
        public HttpClient.ClientBuilder executeCallback() {
            // Like execute(), builds a fresh HttpRequest2 on each call.
            return build().newCallback();
        }

        public RequestBuilder patch(@NonNull RequestBody body) {
            this.requestBuilder.patch(body);
            return this;
        }

        public RequestBuilder post(@NonNull RequestBody body) {
            this.requestBuilder.post(body);
            return this;
        }

        /** A POST with an empty body (the parameters ride in the url). */
        public RequestBuilder asPost() {
            // A later post, put, method or setParams replaces this body, since the Request.Builder
            // keeps only the last method and body.
            this.requestBuilder.post(RequestBody.create(null, new byte[0]));
            return this;
        }

        /** This request's client gets the interceptor too; the shared client is left as it is. */
        public RequestBuilder addInterceptor(@NonNull okhttp3.Interceptor interceptor) {
            this.client = this.client.newBuilder().addInterceptor(interceptor).build();
            return this;
        }

        /** Posts the parameters, an already encoded query string (a=1&b=2), as a form body. */
        public RequestBuilder setParams(@NonNull String params) {
            return post(RequestBody.create(params, okhttp3.MediaType.get("application/x-www-form-urlencoded")));
        }

        public RequestBuilder put(@NonNull RequestBody body) {
            this.requestBuilder.put(body);
            return this;
        }

        public RequestBuilder removeHeader(@NonNull String name) {
            this.requestBuilder.removeHeader(name);
            return this;
        }

        public RequestBuilder tag(@Nullable Object tag) {
            this.requestBuilder.tag(tag);
            return this;
        }

        public RequestBuilder followRedirects(boolean followRedirects) {
            // Like addInterceptor, derives a new client from the current one, which in OkHttp
            // shares its connection pool and dispatcher; a later setClient discards this change.
            this.client = this.client.newBuilder().followRedirects(followRedirects).build();
            return this;
        }

        public RequestBuilder setRetryOnFailure(boolean retryOnFailure) {
            // Only stored here and passed on through the built HttpRequest2.
            this.retryOnFailure = retryOnFailure;
            return this;
        }
    }
}
