package task;

/**
 * A task reports through exactly one of these: the result or the failure.
 */
public interface TaskCallback<T> {
    void onComplete(T result);

    void onError(Throwable ex);
}
