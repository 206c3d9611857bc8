/*
 * Runs one background computation for each call to execute and reports its progress through a
 * LiveData of Resource2 values. execute stores the params and posts a loading value through
 * onStart. It then subscribes to the task Observable, which calls doInBackground on the
 * computation scheduler and delivers the result on the main thread to postResult, followed by
 * onFinish. execute must be called on the main thread, because onStart sets the LiveData value
 * directly.
 */
package app.attendance;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.reader.util.ListUtils;

import app.net2.Resource2;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 由 HOST 持有AsyncLiveDataTask
 */
public abstract class AsyncLiveDataTask<Params, Result> {

    public final MediatorLiveData<Resource2<Result>> result = new MediatorLiveData<Resource2<Result>>();
    public Params params;

    /**
     * This Observable is cold: each subscription calls doInBackground again, using whatever params
     * holds when it runs. An exception thrown there reaches the observer's onError.
     */
    public Observable<Resource2<Result>> task = Observable.create(new ObservableOnSubscribe<Resource2<Result>>() {
        @Override
        public void subscribe(ObservableEmitter<Resource2<Result>> emitter) throws Exception {
            emitter.onNext(doInBackground(params));
            emitter.onComplete();
        }
    }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());

    public AsyncLiveDataTask() {

    }

    public final LiveData<Resource2<Result>> execute(Params params) {
        this.params = params;
        onStart(params);
        task.subscribe(new Observer<Resource2<Result>>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Resource2<Result> resultResource) {
                postResult(resultResource);
            }

            @Override
            public void onError(Throwable e) {
                // The throwable becomes an error resource with no code, and onFinish still runs.
                // So onFinish follows each execute once, on success or failure alike.
                postResult(Resource2.errorNoCode(e, null));
                onFinish();
            }

            @Override
            public void onComplete() {
                onFinish();
            }
        });
        return result;
    }


    /**
     * 异步任务开始
     */
    public void onStart(Params params) {
        postResult(Resource2.loadingWithData(null));
    }

    @WorkerThread
    @NonNull
    public abstract Resource2<Result> doInBackground(Params params);

    @MainThread
    public void onFinish() {

    }

    @MainThread
    public void postResult(Resource2<Result> result) {
        // Skips setValue when ListUtils.isEqual reports the new resource equal to the current one,
        // so observers are not told twice about the same value.
        if (!ListUtils.isEqual(this.result.getValue(), result)) {
            this.result.setValue(result);
        }
    }
}
