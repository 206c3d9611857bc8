/*
 * Resource2 built from a Retrofit outcome. fromResponse maps an HTTP reply to SUCCESS or ERROR
 * with its code, body and exception, and error wraps a transport failure.
 */
package network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net2.Resource2;

import com.elnoren.library.exception.IOMessageException;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ServerException;
import com.elnoren.library.network.Status;

import retrofit2.Response;

public class ApiResponse<T> extends Resource2<T> {

    public ApiResponse(@NonNull Status status,
                       @NonNull int code, @Nullable T data, @Nullable Throwable error) {
        super(status, code, data, error);
    }

    public static ApiResponse error(Throwable t) {
        // Code -1 marks a failure with no HTTP reply.
        return new ApiResponse(Status.ERROR, -1, null, t);
    }

    public static <T> ApiResponse<T> fromResponse(Response<T> response,
                                                  boolean throwApiDataEmptyException) {
        boolean success = response.isSuccessful();
        int code = response.code();
        T data = null;
        IOMessageException exception = null;
        // isSuccessful covers codes 200 to 299. For example, 204 with a null body and the flag set
        // gives ERROR, code 204 and ApiDataEmptyException, while 404 gives ERROR with
        // ServerException(404) and no data.
        if (success) {
            data = response.body();
            if (data == null && throwApiDataEmptyException) {
                success = false;
                exception = new ApiDataEmptyException();
            }
        } else {
            exception = new ServerException(code);
        }
        return new ApiResponse(success ? Status.SUCCESS : Status.ERROR,
                code, data, exception);
    }

}
