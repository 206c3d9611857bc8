/*
 * Runs a BackgroundWork on a supplied Executor and reports its outcome to a TaskCallback on the
 * main thread. enqueue wraps callAndPost in a FutureTask and posts success or error through the
 * shared main-thread Handler. enqueueWithLifecycle instead posts a JobResult into a LiveData
 * observed by the owner, so delivery follows the owner's lifecycle, and cancels the job when the
 * owner is destroyed. Each delivery path checks the canceled flag and the callback on the main
 * thread, so cancel suppresses results not yet delivered.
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

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.TaskCallback;

public class JavaAsyncJob<T> implements BackgroundTaskHandle<T> {
    /**
     * Static, so every instance posts through this one Handler bound to the main looper.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by both enqueue methods; execute leaves it untouched, so cancel cannot interrupt work
     * started by execute.
     */
    public FutureTask<T> task;
    public AtomicBoolean canceled = new AtomicBoolean();
    public BackgroundWork<T> callable;
    public TaskCallback<T> callback;
    public Executor executor;

    public JavaAsyncJob(BackgroundWork<T> callable,Executor executor) {
        this.callable = callable;
        this.executor = executor;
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
        // The flag is cleared at the start of each run.
        canceled.set(false);
        T t = null;
        try {
            t = this.callable.doInBackground();
            postSuccess(t);
        } catch (Throwable throwable) {
            // A failure in doInBackground becomes an error callback instead of failing the
            // FutureTask, which then yields null.
            postError(throwable);
        }
        return t;
    }

    /**
     * Runs on the main thread from the LiveData observer; for example status 1 calls onComplete
     * with value, and status 0 calls onError with error.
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
            // postValue is used because this runs on an executor thread; the value reaches the
            // observer on the main thread.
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
        // A null or already destroyed owner returns at once: no work runs and the callback is
        // never called.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                // The observer removes itself first so a destroyed owner keeps no reference to
                // this job.
                owner.getLifecycle().removeObserver(this);
                JavaAsyncJob.this.cancel();
            }
        });
        this.callback = callback;
        MutableLiveData<JobResult<T>> liveResult = new MediatorLiveData<>();
        // Bound to the owner, so results arrive only while it is active and the observer is
        // dropped when it is destroyed.
        liveResult.observe(owner, result -> {
            deliverResult(result);
        });
        task = new FutureTask<>(() -> callAndPostLive(liveResult));
        executor.execute(task);
    }

    @Override
    public void enqueue(TaskCallback<T> callback) {
        this.callback = callback;
        task = new FutureTask<>(this::callAndPost);
        executor.execute(task);
    }

    @Override
    public void cancel() {
        canceled.set(true);
        if (task != null) {
            task.cancel(true);
        }
        // Dropping the references means the job keeps neither the work nor the caller's callback
        // after cancel.
        callable = null;
        callback = null;
    }

    @Override
    public void execute() {
        executor.execute(()-> this.executeQuietly());
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    /**
     * The canceled flag is checked when the posted runnable runs on the main thread, not when it
     * is posted.
     */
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
