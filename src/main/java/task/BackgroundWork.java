package task;

/**
 * a task will run in a background thread
 */
public interface BackgroundWork<T> {
    /**
     * called in task's background thread
     *
     * @return the result of task
     */
    T doInBackground();
}
