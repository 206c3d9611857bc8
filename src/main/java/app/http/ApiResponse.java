/*
 * Holds the outcome of one HTTP exchange: the raw OkHttp response (possibly absent), a decoded
 * value, and a failure. The static factories fill one of two shapes, success (response plus value)
 * or error (optional response plus throwable). The status accessors work from the response alone.
 */
package app.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;

public class ApiResponse<T> {
    public final Response body;
    public final T value;
    public final Throwable error;

    public ApiResponse(Response body, T value, Throwable error) {
        this.body = body;
        this.value = value;
        this.error = error;
    }

    @NonNull
    public static <T> ApiResponse<T> error(@NonNull Response body, @Nullable Throwable error) {
        return new ApiResponse<>(body, null, error);
    }

    @NonNull
    public static <T> ApiResponse<T> error(@Nullable Throwable throwable) {
        return new ApiResponse<>(null, null, throwable);
    }

    @NonNull
    public static <T> ApiResponse<T> success(@NonNull Response body, @Nullable T value) {
        return new ApiResponse<>(body, value, null);
    }

    public T getBody() {
        return value;
    }

    public int getCode() {
        // Without a response, as after a network failure built with error(throwable), the code
        // reads as 0.
        return body != null ? body.code() : 0;
    }

    public boolean isSuccessful() {
        // Success comes from the response's 2xx status, not from value or error, so success(body,
        // null) with a 200 still counts as successful.
        return body != null && body.isSuccessful();
    }

    @Nullable
    public Response getResponse() {
        return body;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    @SuppressWarnings("NullableProblems")
    @NonNull
    @Override
    public String toString() {
        // For a 404 with an exception message "x" this gives "code=404, throwable=x"; a 200 gives
        // "code=200, body=" plus the value's toString.
        return "code=" + (body != null ? body.code() : 0) + (isSuccessful() ? ", body=" + value : ", throwable=" + (getError() != null ? getError().getMessage() : null));
    }
}
