/*
 * Runs a background callable on the RxJava io scheduler and turns its value or error into a single
 * CallData posted to LiveData. The observable is built once in the constructor; execute subscribes
 * and keeps the Disposable, which cancel and both result handlers dispose. An atomic state (0
 * ready, 1 done, 10 canceled) lets only the first of completion or cancel take effect.
 */
package app.async;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import asynctask.BackgroundCallable;
import asynctask.TaskHandle;

import com.elnoren.library.async2.CallData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

public class RxAsyncTask<T> implements TaskHandle<T> {

    public Disposable disposable;
    public Observable<CallData<T>> observable;
    public BackgroundCallable<T> callable;
    // 0 = ready, 1 = done, 10 = canceled
    public AtomicInteger state = new AtomicInteger();

    public RxAsyncTask(BackgroundCallable<T> callable) {
        this.callable = callable;
        observable = Observable.create(this::emitResult)
                        .subscribeOn(Schedulers.io());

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
     * Posts the value only if this handler moves state from 0 to 1, so a result arriving after
     * cancel is dropped; the subscription is disposed either way.
     */
    private void onSuccess(MutableLiveData<CallData<T>> liveData, CallData<T> data) throws Exception {
        if (state.compareAndSet(0, 1)) {
            liveData.postValue(data);
        }
        disposeSubscription();
    }

    private void onError(MutableLiveData<CallData<T>> liveData, Throwable error) throws Exception {
        if (state.compareAndSet(0, 1)) {
            liveData.postValue(CallData.buildError(error));
        }
        disposeSubscription();
    }

    /**
     * An error is forwarded only while the subscriber is still attached; once the emitter is
     * disposed, the stack trace is printed instead.
     */
    private void emitResult(ObservableEmitter<CallData<T>> emitter) throws Exception {
        if (state.get() != 0) {
            return;
        }
        try {
            T data = callable.doInBackground();
            emitter.onNext(CallData.buildSuccess(data));
        } catch (Throwable t) {
            if (!emitter.isDisposed()) {
                emitter.onError(t);
            } else {
                t.printStackTrace();
            }
        }
    }



    @Override
    public boolean cancel() {
        if (state.get() == 0 && state.compareAndSet(0, 10)) {
            disposeSubscription();
            return true;
        }
        return false;
    }

    public final void disposeSubscription() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    @Override
    public LiveData<CallData<T>> execute() {
        MutableLiveData<CallData<T>> liveData = new MutableLiveData<>();
        Disposable subscription = observable.subscribe(data -> RxAsyncTask.this.onSuccess(liveData, data), t -> RxAsyncTask.this.onError(liveData, t));
        disposable = subscription;
        // A cancel that ran before the Disposable was stored found nothing to dispose, so the new
        // subscription is disposed here.
        if (state.get() != 0) {
            subscription.dispose();
        }
        return liveData;
    }
}
