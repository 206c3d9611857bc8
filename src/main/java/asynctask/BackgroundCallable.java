/*
 * Defines the single unit of work an asynchronous task runs.
 */
package asynctask;

/**
 * 各类异步任务的执行方法都在该callback的doInBackground(）方法内
 */
public interface BackgroundCallable<T> {
    T doInBackground() throws Throwable;
}
