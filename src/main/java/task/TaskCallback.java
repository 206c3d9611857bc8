package task;

/**
 * A task reports through exactly one of these: the result or the failure.
 */
public interface TaskCallback<T> {
    void onComplete(T result);

    /** Errors are dropped unless the caller handles them. */
    default void onError(Throwable ex) {
    }
}
