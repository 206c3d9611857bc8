/*
 * Creates handles that run their callable on the RxJava io scheduler once execute is called.
 */
package app.async;

import asynctask.BackgroundCallable;
import asynctask.TaskHandle;

public class RxAsyncFactory implements TaskHandle.TaskStarter {
    @Override
    public <T> TaskHandle<T> execute2(BackgroundCallable<T> callable) {
        return new RxAsyncTask<>(callable);
    }
}
