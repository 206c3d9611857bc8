package task;

import com.elnoren.library.async.job.JavaAsyncJobFactory;

/**
 * Runs a piece of background work on the shared pool (ExecutorHolder) and gives back its handle:
 * execute() to just run it, enqueueWithLifecycle(owner, callback) to get the result while the
 * owner lives.
 */
public class TaskExecutor {

    public static final TaskExecutor INSTANCE = new TaskExecutor();

    public final BackgroundTaskHandle.TaskCreator creator = new JavaAsyncJobFactory();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public <T> BackgroundTaskHandle<T> submit(BackgroundWork<T> work) {
        return creator.create(work);
    }
}
