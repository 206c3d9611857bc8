package http;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.http2.ResponseTransformer;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Reads each response body on the calling thread before the caller gets it: handleSource receives
 * a copy of the whole body, and the response goes on with its body unread.
 */
public abstract class SyncResultHandler implements ResponseTransformer {

    @NonNull
    @Override
    public Response transform(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            BufferedSource source = body.source();
            source.request(Long.MAX_VALUE);
            handleSource(source.getBuffer().clone());
        }
        return response;
    }

    public abstract void handleSource(BufferedSource source) throws IOException;
}
