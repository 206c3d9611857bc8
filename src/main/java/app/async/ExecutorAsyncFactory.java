/*
 * Creates executor-backed task handles: execute2 targets the shared executor from ExecutorHolder,
 * while executeOn accepts any executor. Neither starts any work until execute is called on the
 * returned handle.
 */
package app.async;

import asynctask.BackgroundCallable;
import asynctask.TaskHandle;

import task.ExecutorHolder;

import java.util.concurrent.Executor;

public class ExecutorAsyncFactory implements TaskHandle.TaskExecutorFactory {

    @Override
    public <T> TaskHandle<T> execute2(BackgroundCallable<T> callable) {
        return executeOn(callable, ExecutorHolder.getExecutor());
    }

    @Override
    public <T> TaskHandle<T> executeOn(BackgroundCallable<T> callable, Executor executor) {
        return new ExecutorAsyncTask<>(callable, executor);
    }


}
