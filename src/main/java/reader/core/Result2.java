/*
 * Immutable wrapper of a status, an optional message and a data value of any type, built through
 * static methods that each fix one StatusCode; the is-methods test the status only. Only ofError
 * sets a message, and a failure arrives either with data (ofFailure) or with a message and null
 * data (ofError).
 */
package reader.core;

public class Result2<T> {

    /**
     * The public constructor accepts any int, and a status outside StatusCode makes every
     * is-method return false.
     */
    public final int status;
    public final T data;
    public final String message;

    public Result2(int status, String message, T data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public T getData() { return data; }
    public String getMessage() { return message; }
    public int getStatus() { return status; }

    public static <T> Result2<T> ofSuccess(T data) { return new Result2<T>(StatusCode.STATUS_SUCCESS, null, data); }

    public static <T> Result2<T> ofFailure(T data) { return new Result2<T>(StatusCode.STATUS_FAILURE, null, data); }

    /**
     * Shares STATUS_FAILURE with ofFailure, so isFailure is true for both; getMessage or getData
     * tells them apart.
     */
    public static <T> Result2<T> ofError(String message) {
        return new Result2<T>(StatusCode.STATUS_FAILURE, message, null);
    }

    public static <T> Result2<T> ofIdle(T data) { return new Result2<T>(StatusCode.STATUS_IDLE, null, data); }

    public static <T> Result2<T> ofLoading(T data) { return new Result2<T>(StatusCode.STATUS_LOADING, null, data); }

    public static <T> Result2<T> ofCancelled(T data) { return new Result2<T>(StatusCode.STATUS_CANCELLED, null, data); }

    public static <T> Result2<T> ofPending(T data) { return new Result2<T>(StatusCode.STATUS_PENDING, null, data); }

    /**
     * Success is code 5 here, while ReadResult uses 0 for OK, so codes from the two classes cannot
     * be compared directly.
     */
    public boolean isSuccess() { return status == StatusCode.STATUS_SUCCESS; }

    public boolean isFailure() { return status == StatusCode.STATUS_FAILURE; }

    public boolean isIdle() { return status == StatusCode.STATUS_IDLE; }

    public boolean isLoading() { return status == StatusCode.STATUS_LOADING; }

    public boolean isCancelled() { return status == StatusCode.STATUS_CANCELLED; }

    public boolean isPending() { return status == StatusCode.STATUS_PENDING; }

    /**
     * Codes run from 0 (idle) to 5 (success) with no gaps.
     */
    public static class StatusCode {

        public static final int STATUS_IDLE        = 0;
        public static final int STATUS_LOADING     = 1;
        public static final int STATUS_CANCELLED   = 2;
        public static final int STATUS_FAILURE     = 3;
        public static final int STATUS_PENDING     = 4;
        public static final int STATUS_SUCCESS     = 5;

    }

}
