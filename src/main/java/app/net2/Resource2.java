/*
 * Immutable carrier of a load state with an optional code, data and throwable, built through
 * static factories for idle, loading, success and error. DEFAULT_CODE (-1) fills the code whenever
 * a factory takes none, and each is method compares status against the imported constants.
 */
package app.net2;

import static com.elnoren.library.network.Status.ERROR;
import static com.elnoren.library.network.Status.IDLE;
import static com.elnoren.library.network.Status.LOADING;
import static com.elnoren.library.network.Status.SUCCESS;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.network.Status;

public class Resource2<T> {

    @NonNull
    public final Status status;
    /**
     * An int, so never null whatever the annotation says; -1 means no code was given.
     */
    @NonNull
    public final int code;
    public static final int DEFAULT_CODE = -1;
    /**
     * Errors may still carry data, such as cached values shown alongside the failure.
     */
    @Nullable
    public final T data;
    @Nullable
    public final Throwable throwable;

    public Resource2(@NonNull Status status, @NonNull int code, @Nullable T data, @Nullable Throwable throwable) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.throwable = throwable;
    }

    //错误待数据
    public static <T> Resource2<T> error(@NonNull int code, @Nullable Throwable throwable,
                                         T data) {
        return new Resource2<>(ERROR, code, data, throwable);
    }

    //错误待数据
    public static <T> Resource2<T> errorNoCode(@Nullable Throwable throwable,
                                               T data) {
        return new Resource2<>(ERROR, DEFAULT_CODE, data, throwable);
    }


    /** An error known only by its message, which the throwable carries. */
    public static <T> Resource2<T> ofError(@Nullable String message) {
        return new Resource2<>(ERROR, DEFAULT_CODE, null, new Exception(message));
    }

    //初始是idle状态
    public static Resource2 idle() {
        return new Resource2<>(IDLE, DEFAULT_CODE, null, null);
    }

    //初始是loading状态
    public static Resource2 loading() {
        return new Resource2<>(LOADING, DEFAULT_CODE, null, null);
    }

    //带数据的loading状态
    public static <T> Resource2<T> loadingWithData(@Nullable T data) {
        return new Resource2<>(LOADING, DEFAULT_CODE, data, null);
    }

    //成功带code
    public static <T> Resource2<T> successWithCode(@NonNull int code, @Nullable T data) {
        return new Resource2<>(SUCCESS, code, data, null);
    }

    //成功不带code
    public static <T> Resource2<T> success(@Nullable T data) {
        return new Resource2<>(SUCCESS, DEFAULT_CODE, data, null);
    }

    public boolean isIdle() {
        return status == IDLE;
    }

    /**
     * The status checks exclude each other, since each compares the one status value.
     */
    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public boolean isError() {
        return status == ERROR;
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    @Nullable
    public T getData() {
        return data;
    }

    /** The failure's message; null without one. */
    @Nullable
    public String getErrorMessage() {
        return throwable != null ? throwable.getMessage() : null;
    }

    /** Writes the failure to the log. */
    public void handleError() {
        // Without a throwable nothing is logged, which covers success, loading and idle states.
        if (throwable != null) {
            LogFacade.createWriter().error("Resource2", throwable);
        }
    }


}
