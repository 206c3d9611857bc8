/*
 * Implements ResponseTransformer by leaving failed or bodiless responses untouched and rebuilding
 * a successful response around the body source that the subclass's decodeSource returns.
 */
package app.http2;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Replaces the body of a successful response with the decoded source.
 */
public abstract class ResponseBodyDecoder implements ResponseTransformer {

    @Override
    public Response transform(Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                BufferedSource source = decodeSource(body.source());
                if (source == null) {
                    // A null decoded source becomes an empty Buffer, giving an empty body.
                    source = new Buffer();
                }

                ResponseBody decodeBody =
                        ResponseBody.create(response.body().contentType(),
                                source instanceof Buffer ? ((Buffer) source).size() : -1L, source);
                return response.newBuilder().body(decodeBody).build();
            }
        }
        return response;
    }

    public abstract BufferedSource decodeSource(BufferedSource source);
}
