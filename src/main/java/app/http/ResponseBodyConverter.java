/*
 * Turns an OkHttp response body into a value of type T, throwing IOException on failure.
 */
package app.http;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.ResponseBody;

public interface ResponseBodyConverter<T> {
    T convert(@NonNull ResponseBody response) throws IOException;
}
