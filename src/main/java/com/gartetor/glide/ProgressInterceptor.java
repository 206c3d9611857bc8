/*
 * OkHttp interceptor that replaces a response body with one that counts bytes as they are read and
 * reports each read to the ProgressListener registered for the request's url. Listeners live in a
 * static ConcurrentHashMap shared by every instance and thread, keyed by the url's full string.
 * addListener replaces any earlier listener for that url, and an entry stays until removeListener
 * is called. Progress is reported while the caller consumes the body, not during chain.proceed.
 */
package com.gartetor.glide;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.elnoren.mobile.util.ProgressListener;

/**
 * OkHttp interceptor for image downloads: while the body of a url that has a listener is read, the
 * listener hears the bytes read so far. Listeners are kept by url until removed.
 */
public class ProgressInterceptor implements Interceptor {

    /**
     * Static, so registrations made before the client is built still apply. Entries are never
     * removed automatically after a download completes.
     */
    static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        if (url != null && listener != null) {
            LISTENERS.put(url, listener);
        }
    }

    public static void removeListener(String url) {
        if (url != null) {
            LISTENERS.remove(url);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // The key must equal the request url's toString() exactly. Any other spelling of the same
        // address finds no listener, and the response passes through unwrapped.
        ProgressListener listener = LISTENERS.get(chain.request().url().toString());
        if (listener == null || response.body() == null) {
            return response;
        }
        // Only the body changes. Status, headers and the rest of the response are carried over by
        // newBuilder.
        return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
    }

    static class ProgressBody extends ResponseBody {
        final ResponseBody body;
        final ProgressListener listener;
        BufferedSource source;

        ProgressBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one counter instead of
            // restarting the count at 0.
            if (source == null) {
                source = Okio.buffer(counting(body.source()));
            }
            return source;
        }

        Source counting(Source in) {
            return new ForwardingSource(in) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // n is -1 at end of stream and is not added, so read holds the running byte
                    // total. For a 1000-byte body read as 600 then 400, the listener hears (600,
                    // 1000, false), (1000, 1000, false), then (1000, 1000, true).
                    long n = super.read(sink, byteCount);
                    if (n != -1) {
                        read += n;
                    }
                    // Called on whichever thread reads the body, once for every read including the
                    // final -1. The total comes from the inner body's contentLength, which is -1
                    // when the length is unknown.
                    listener.onProgress(read, body.contentLength(), n == -1);
                    return n;
                }
            };
        }
    }
}
