/*
 * Single-method hook that maps a response to a response that must not be null.
 */
package app.http2;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Response;

public interface ResponseTransformer {

    @NonNull
    Response transform(Response response) throws IOException;
}
