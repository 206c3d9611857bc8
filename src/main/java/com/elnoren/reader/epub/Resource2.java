/*
 * Wraps a value with a load status (error, idle, loading or success) and an optional message, for
 * passing results between loaders and observers. The static factories set the status, and only
 * error attaches a message.
 */
package com.elnoren.reader.epub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.library.network.Status;

public class Resource2<T> {
    @Nullable
    public final T data;

    @Nullable
    public final String message;

    @NonNull
    public final Status status;

    public Resource2(@NonNull Status status, @Nullable T data, @Nullable String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    /**
     * Takes the message first, while the constructor takes data before message.
     */
    public static <T> Resource2<T> error(String msg, @Nullable T data) {
        return new Resource2<>(Status.ERROR, data, msg);
    }

    public static <T> Resource2<T> idle(@Nullable T data) {
        return new Resource2<>(Status.IDLE, data, null);
    }

    public static <T> Resource2<T> loading(@Nullable T data) {
        return new Resource2<>(Status.LOADING, data, null);
    }

    public static <T> Resource2<T> success(@Nullable T data) {
        return new Resource2<>(Status.SUCCESS, data, null);
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @NonNull
    public Status getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass check makes a subclass instance unequal to a Resource2 with the same
        // fields; status, message and data must all match, with null equal only to null.
        if (o == null || getClass() != o.getClass())
            return false;

        Resource2<?> resource = (Resource2<?>) o;

        if (status != resource.status)
            return false;
        if (message != null ? !message.equals(resource.message) : resource.message != null)
            return false;
        return data != null ? data.equals(resource.data) : resource.data == null;

    }

    public boolean isError() {
        return this.status == Status.ERROR;
    }

    public boolean isIdle() {
        return this.status == Status.IDLE;
    }

    public boolean isLoading() {
        return this.status == Status.LOADING;
    }

    @Override
    public int hashCode() {
        // Mixes status, message and data with the 31 multiplier, counting null as 0, over the same
        // fields equals compares.
        int result = status.hashCode();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    public boolean isSuccess() {
        return this.status == Status.SUCCESS;
    }

    @Override
    public String toString() {
        return "Resource{ status=" + status + ", message='" + message + '\'' + ", data=" + data + " }";
    }
}
