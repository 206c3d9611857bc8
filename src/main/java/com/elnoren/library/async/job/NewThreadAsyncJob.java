/*
 * Runs a BackgroundWork on a new Thread for each enqueue or execute call and reports its outcome
 * to a TaskCallback on the main thread. enqueue posts through the shared main-thread Handler.
 * enqueueWithLifecycle relays a JobResult through a LiveData bound to the owner and cancels when
 * the owner is destroyed. Each delivery checks the canceled flag and callback on the main thread.
 */
package com.elnoren.library.async.job;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.TaskCallback;

public class NewThreadAsyncJob<T> implements BackgroundTaskHandle<T> {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds a FutureTask rather than a Thread; cancel(true) interrupts whichever thread is running
     * it.
     */
    public FutureTask<T> thread;

    public AtomicBoolean canceled = new AtomicBoolean();
    public BackgroundWork<T> callable;
    public TaskCallback<T> callback;

    public NewThreadAsyncJob(BackgroundWork<T> callable) {
        this.callable = callable;
    }

    /**
     * Used by execute: the result is discarded and a failure is only printed.
     */
    private void executeQuietly() {
        try {
            this.callable.doInBackground();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private T callAndPost() throws Exception {
        canceled.set(false);
        T t = null;
        try {
            t = this.callable.doInBackground();
            postSuccess(t);
        } catch (Throwable throwable) {
            postError(throwable);
        }
        // Failures are routed to postError, so the FutureTask yields null instead of an exception.
        return t;
    }

    /**
     * Main-thread LiveData observer target; status 1 selects onComplete, status 0 selects onError.
     */
    private void deliverResult(JobResult<T> result) {
        if (!this.isCanceled()) {
            if (this.callback != null) {
                if (result.status == JobResult.STATUS_SUCCESS) {
                    callback.onComplete(result.value);
                } else {
                    callback.onError(result.error);
                }
            }
        }
    }

    private T callAndPostLive(MutableLiveData<JobResult<T>> liveResult) throws Exception {
        canceled.set(false);
        T t = null;
        try {
            t = this.callable.doInBackground();
            // postValue hands the result from the worker thread to the main thread.
            liveResult.postValue(JobResult.success(t));
        } catch (Throwable throwable) {
            liveResult.postValue(JobResult.failure(throwable));
        }
        return t;
    }

    private void notifySuccess(T result) {
        if (!this.isCanceled()) {
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    private void notifyError(Throwable t) {
        if (!this.isCanceled()) {
            if (callback != null) {
                callback.onError(t);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void enqueueWithLifecycle(LifecycleOwner owner, TaskCallback<T> callback) {
        // A null or destroyed owner returns without starting any thread.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                owner.getLifecycle().removeObserver(this);
                NewThreadAsyncJob.this.cancel();
            }
        });
        this.callback = callback;
        MutableLiveData<JobResult<T>> liveResult = new MediatorLiveData<>();
        liveResult.observe(owner, result -> {
            deliverResult(result);
        });
        thread = new FutureTask<>(() -> callAndPostLive(liveResult));
        // Every call creates an unpooled thread; a second enqueue overwrites the field, so cancel
        // reaches only the latest run.
        new Thread(thread).start();
    }

    @Override
    public void enqueue(TaskCallback<T> callback) {
        this.callback = callback;
        thread = new FutureTask<>(this::callAndPost);
        new Thread(thread).start();
    }

    @Override
    public void cancel() {
        canceled.set(true);
        if (thread != null) {
            thread.cancel(true);
        }
        // Only the callback is cleared; callable stays set after cancel.
        callback = null;
    }

    @Override
    public void execute() {
        // Not stored in thread, so cancel cannot interrupt this run.
        new Thread(()-> executeQuietly()).start();
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    public final void postSuccess(T result) {
        mainHandler.post(() -> {
            notifySuccess(result);
        });
    }
    public final void postError(Throwable t) {
        mainHandler.post(() -> {
            notifyError(t);
        });
    }

}
