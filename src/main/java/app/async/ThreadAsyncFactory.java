/*
 * Creates handles that run their callable on a new thread once execute is called.
 */
package app.async;

import asynctask.BackgroundCallable;
import asynctask.TaskHandle;

public class ThreadAsyncFactory implements TaskHandle.TaskStarter {

    @Override
    public <T> TaskHandle<T> execute2(BackgroundCallable<T> callable) {
        return new ThreadAsyncTask<>(callable);
    }
}
