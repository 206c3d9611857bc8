/*
 * Runs a background callable on a new thread for each execute call and delivers its single outcome
 * through LiveData. An atomic state (0 ready, 1 done, 10 canceled) lets only the first of
 * completion or cancellation take effect, and cancel interrupts the FutureTask that wraps the
 * work.
 */
package app.async;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import asynctask.BackgroundCallable;
import asynctask.TaskHandle;

import com.elnoren.library.async2.CallData;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadAsyncTask<T> implements TaskHandle<T> {

    public BackgroundCallable<T> callable;
    // 0 = ready, 1 = done, 10 = canceled
    public AtomicInteger state = new AtomicInteger();
    public FutureTask<Void> future;

    public ThreadAsyncTask(BackgroundCallable<T> callable) {
        this.callable = callable;
    }

    @Override
    public boolean isCanceled() {
        return state.get() == 10;
    }

    @Override
    public boolean isDone() {
        return state.get() == 1;
    }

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
            // The result is posted only if this thread moves state from 0 to 1; after a cancel the
            // compareAndSet fails and nothing is delivered, even if the callable finished.
            if (state.compareAndSet(0, 1)) {
                liveData.postValue(result);
            }
        }
        return null;
    }


    @Override
    public boolean cancel() {
        if (state.get() == 0 && state.compareAndSet(0, 10)) {
            if (future != null) {
                // Interrupting only helps if the callable responds to interruption; either way,
                // the state change has already blocked delivery.
                future.cancel(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public LiveData<CallData<T>> execute() {
        MutableLiveData<CallData<T>> liveData = new MutableLiveData<>();


        future = new FutureTask<>(() -> ThreadAsyncTask.this.runCallable(liveData));
        Thread thread = new Thread(future);
        thread.start();


        return liveData;
    }
}
