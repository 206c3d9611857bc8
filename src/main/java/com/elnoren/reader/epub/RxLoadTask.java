/*
 * Runs doInBackground on an RxJava computation thread and publishes first a loading Resource2,
 * then the final one, through a single MediatorLiveData per task. The constructor builds the
 * worker observable once, and each subscription re-runs doInBackground. The worker reads the
 * params field that load sets just before subscribing. Results reach postResult on the Android
 * main thread, which drops any value that ListUtils.isEqual finds equal to the current one.
 */
package com.elnoren.reader.epub;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.reader.util.ListUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 数据加载异步任务 , 基于Rx实现
 *
 * @see Resource2
 */
public abstract class RxLoadTask<Params, Result> {

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final MediatorLiveData<Resource2<Result>> liveData = new MediatorLiveData<>();
    public final Observable<Resource2<Result>> workerSingle;
    public Params params;

    public RxLoadTask() {
        // Cold observable: nothing runs until load subscribes, and the params field is read when
        // the worker actually starts, not when load was called.
        workerSingle = Observable.create(new ObservableOnSubscribe<Resource2<Result>>() {
            @Override
            public void subscribe(ObservableEmitter<Resource2<Result>> emitter) {
                Resource2<Result> result = doInBackground(params);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    public final LiveData<Resource2<Result>> load(Params params) {
        this.params = params;
        // Posted on the caller's thread before subscribing, so load must be called on the main
        // thread for setValue to be allowed.
        showLoading(params);
        Observer<Resource2<Result>> observer = new Observer<Resource2<Result>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Resource2<Result> result) {
                postResult(result);
            }

            @Override
            public void onError(Throwable e) {
                postResult(Resource2.error(e.getMessage(), null));
                onComplete3();
            }

            @Override
            public void onComplete() {
                onComplete3();
            }
        };
        // Every call returns the same liveData; after clear, the composite disposes any
        // subscription added to it at once.
        disposables.add(workerSingle.doOnEach(observer).subscribe());
        return liveData;
    }

    @NonNull
    @WorkerThread
    public abstract Resource2<Result> doInBackground(Params params);

    public void clear() {
        disposables.dispose();
    }

    public void showLoading(Params params) {
        postResult(Resource2.loading(null));
    }

    /**
     * 加载完成后调用
     */
    public void onComplete3() { }

    /**
     * 主线程中发送结果，与当前值相同时不发送
     *
     * @param newValue 新的结果
     */
    @MainThread
    public void postResult(Resource2<Result> newValue) {
        if (!ListUtils.isEqual(liveData.getValue(), newValue)) {
            liveData.setValue(newValue);
        }
    }

}
