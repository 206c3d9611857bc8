/*
 * Base for hosts that keep a list of AsyncLiveDataTask instances and one AsyncTaskRunner. Each
 * change to the task list is reported with the new size to the registered ExecutorListeners.
 * cancelTasks disposes only the runner's subscriptions; tasks in the list are not touched.
 */
package app.attendance;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步任务持有者：持有Executor
 */
public class ExecutorHost {
    public static final String TAG = "e";

    public List<AsyncLiveDataTask> executors = new ArrayList<>();
    public List<ExecutorListener> listeners = new ArrayList<>();
    public AsyncTaskRunner taskRunner = new AsyncTaskRunner();

    public void addListener(ExecutorListener executorListener) {
        listeners.add(executorListener);
    }

    /**
     * Listeners receive the size after the change, and null entries in the listener list are
     * skipped.
     */
    public void addExecutor(AsyncLiveDataTask executor) {
        executors.add(executor);
        for (ExecutorListener listener : listeners) {
            if (listener != null) {
                listener.onExecutorsChanged(this, executors.size());
            }
        }
    }

    public int getExecutorCount() {
        return executors.size();
    }
    /**
     * Removes the first equal entry, then notifies listeners even if nothing was removed, passing
     * the unchanged size.
     */
    public void removeExecutor(AsyncLiveDataTask executor) {
        executors.remove(executor);
        for (ExecutorListener listener : listeners) {
            if (listener != null) {
                listener.onExecutorsChanged(this, executors.size());
            }
        }
    }

    public void removeListener(ExecutorListener executorListener) {
        listeners.remove(executorListener);
    }

    public void cancelTasks() {
        if (taskRunner != null) {
            taskRunner.dispose();
        }
    }

    public interface ExecutorListener {
        /**
         * 任务改变监听
         */
        void onExecutorsChanged(ExecutorHost executorHost, int count);
    }
}
