/*
 * Runs a background callable on a supplied executor and delivers its single outcome through
 * LiveData, with an atomic state deciding whether completion or cancellation wins. execute wraps
 * runCallable in a FutureTask and submits it, and cancel interrupts that future.
 */
package app.async;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import asynctask.BackgroundCallable;
import asynctask.TaskHandle;

import com.elnoren.library.async2.CallData;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorAsyncTask<T> implements TaskHandle<T> {

    public Executor executor;
    public BackgroundCallable<T> callable;
    // 0 = ready, 1 = done, 10 = canceled
    public AtomicInteger state = new AtomicInteger();
    public FutureTask<Void> future;

    public ExecutorAsyncTask(BackgroundCallable<T> callable, Executor executor) {
        this.callable = callable;
        this.executor = executor;
    }

    @Override
    public boolean isCanceled() {
        return state.get() == 10;
    }

    @Override
    public boolean isDone() {
        return state.get() == 1;
    }

    /**
     * Skips the callable when the task is already canceled. Otherwise any throwable becomes an
     * error CallData, and the result is posted only if this thread moves state from 0 to 1, so a
     * cancel that lands during the work suppresses delivery.
     */
    private Void runCallable(MutableLiveData<CallData<T>> liveData) throws Exception {
        if (state.get() != 0) {
            return null;
        }
        CallData<T> result = null;
        try {
            T data = callable.doInBackground();
            result = CallData.buildSuccess(data);
        } catch (Throwable error) {
            result = CallData.buildError(error);
        } finally {
            if (state.compareAndSet(0, 1)) {
                liveData.postValue(result);
            }
        }
        return null;
    }


    @Override
    public boolean cancel() {
        // Only a task still at 0 can be canceled; a done or already canceled task returns false.
        // If execute has not run yet, future is null and the later run exits at its state check.
        if (state.get() == 0 && state.compareAndSet(0, 10)) {
            if (future != null) {
                future.cancel(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public LiveData<CallData<T>> execute() {
        MutableLiveData<CallData<T>> liveData = new MutableLiveData<>();
        future = new FutureTask<>(() -> ExecutorAsyncTask.this.runCallable(liveData));
        executor.execute(future);
        return liveData;
    }
}
