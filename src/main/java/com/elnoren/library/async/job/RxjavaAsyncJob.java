/*
 * Runs a BackgroundWork through an RxJava Observable subscribed on the io scheduler and acts as
 * its own TaskCallback, so each terminal event passes through onComplete or onError. These forward
 * to the caller's callback and then dispose the subscription and clear callable and callback.
 * enqueue observes on the main thread and execute on the io thread. enqueueWithLifecycle relays
 * results through a LiveData bound to the owner and cancels when the owner is destroyed.
 */
package com.elnoren.library.async.job;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicBoolean;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.TaskCallback;

public class RxjavaAsyncJob<T> implements BackgroundTaskHandle<T>, TaskCallback<T> {
    public Observable<JobResult<T>> observable;
    public volatile Disposable subscription;
    public AtomicBoolean canceled = new AtomicBoolean();
    public BackgroundWork<T> callable;
    public volatile TaskCallback<T> callback;

    public RxjavaAsyncJob(BackgroundWork<T> callable) {
        this.callable = callable;

        // Building the Observable starts nothing; each subscribe call runs subscribeSource again
        // on an io thread.
        this.observable = Observable.<JobResult<T>>create(emitter -> subscribeSource(emitter)).subscribeOn(Schedulers.io());
    }

    /**
     * Status is not checked because subscribeSource emits onNext only with success results.
     */
    private void emitNext(JobResult<T> result) throws Exception {
        this.onComplete(result.value);
    }

    private void emitNextFromLive(JobResult<T> result) throws Exception {
        this.onComplete(result.value);
    }

    /**
     * Called on the main thread by the LiveData observer; status 1 selects onComplete and status 0
     * selects onError.
     */
    private void deliverResult(JobResult<T> result) {
        if (!this.isCanceled()) {
            if (result.status == JobResult.STATUS_SUCCESS) {
                this.onComplete(result.value);
            } else {
                this.onError(result.error);
            }
        }
    }

    /**
     * Wraps the error as a failure JobResult so the observer sees one stream for both outcomes.
     */
    public static <T> void postLiveError(MutableLiveData<JobResult<T>> liveResult, Throwable throwable) throws Exception {
        liveResult.postValue(JobResult.failure(throwable));
    }

    private void subscribeSource(ObservableEmitter<JobResult<T>> emitter) throws Exception {
        this.canceled.set(false);
        try {
            T value = this.callable.doInBackground();
            // Only onNext or onError is emitted, never onComplete.
            emitter.onNext(JobResult.success(value));
        } catch (Throwable tr) {
            // Once the emitter is disposed the error is printed instead, since RxJava would send
            // an error from a disposed emitter to its global error handler.
            if (!emitter.isDisposed()) {
                emitter.onError(tr);
            } else {
                tr.printStackTrace();
            }
        }
    }

    @Override
    public void enqueueWithLifecycle(LifecycleOwner owner, TaskCallback<T> callback) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                owner.getLifecycle().removeObserver(this);
                RxjavaAsyncJob.this.cancel();
            }
        });
        this.callback = callback;
        MutableLiveData<JobResult<T>> liveResult = new MediatorLiveData<>();
        liveResult.observe(owner, result -> {
            deliverResult(result);
        });
        // Both outcomes go through postValue, so even on the main thread delivery waits one
        // main-loop pass and honours the owner's lifecycle.
        this.subscription = this.observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveResult::postValue, throwable -> {
                    postLiveError(liveResult, throwable);
                });

    }

    @Override
    public void enqueue(TaskCallback<T> callback) {
        this.callback = callback;
        this.subscription = this.observable.observeOn(AndroidSchedulers.mainThread()).subscribe(this::emitNextFromLive,this::onError);
    }

    @Override
    public void cancel() {
        this.canceled.set(true);
        this.disposeSubscription();
    }

    @Override
    public void execute() {
        // With no observeOn, the callback runs on the io thread, and if no callback was set
        // earlier the result is dropped.
        this.subscription = this.observable.subscribe(this::emitNext,this::onError);
    }

    @Override
    public boolean isCanceled() {
        return this.canceled.get();
    }

    public final void disposeSubscription() {
        // The volatile field is read once so a concurrent reset to null cannot break the check and
        // dispose.
        Disposable current = this.subscription;
        if (current != null && !current.isDisposed()) {
            current.dispose();
        }
        subscription = null;
        callable = null;
        callback = null;
    }

    @Override
    public void onComplete(T value) {
        // After forwarding, disposeSubscription clears the callback, so later events reach nobody.
        TaskCallback<T> current = this.callback;
        if (current != null) {
            current.onComplete(value);
        }
        this.disposeSubscription();
    }

    @Override
    public void onError(Throwable t) {
        TaskCallback<T> current = this.callback;
        if (current != null) {
            current.onError(t);
        }
        this.disposeSubscription();
    }

}
