package task;

import androidx.lifecycle.LifecycleOwner;

/**
 * the handle bind to a background task
 */
public interface BackgroundTaskHandle<T> {
    /**
     * enqueue the task to run
     */
    void enqueue(TaskCallback<T> callback);

    /**
     * enqueue the task to run, bound to the given lifecycle owner
     */
    void enqueueWithLifecycle(LifecycleOwner owner, TaskCallback<T> callback);

    /**
     * cancel the task
     */
    void cancel();

    /**
     * run the task
     */
    void execute();

    /**
     * check whether the task is cancelled
     */
    boolean isCanceled();

    /**
     * creates a task handle for the given work
     */
    interface TaskCreator {
        <T> BackgroundTaskHandle<T> create(BackgroundWork<T> work);
    }
}
