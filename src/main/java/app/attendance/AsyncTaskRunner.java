/*
 * Runs work off the main thread with RxJava and keeps every subscription in one
 * CompositeDisposable, so dispose cancels them together. runIoTask is fire-and-forget on the io
 * scheduler. runAsync computes a value on io and hands it, or the failure, to a TaskCallback on
 * the main thread.
 */
package app.attendance;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 异步任务
 */
public class AsyncTaskRunner {
    /**
     * Once disposed, a CompositeDisposable disposes anything added later straight away. Tasks
     * started after dispose may therefore be cancelled before they run.
     */
    public CompositeDisposable  disposables = new CompositeDisposable();

    public AsyncTaskRunner() {
    }

    public void dispose() {
        disposables.dispose();
    }

    public void runIoTask(final IoTask task) {
        // Runs the task on a background scheduler, and its result is not observed. An exception it
        // throws is only printed by the error consumer below, not passed to any callback.
        Disposable disposable = Observable.just(task).observeOn(Schedulers.io()).subscribe(new Consumer<IoTask>() {
            @Override
            public void accept(IoTask task) throws Exception {
                task.run();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                e.printStackTrace();
            }
        });
        disposables.add(disposable);
    }

    /**
     * callback.call runs on io. A non-null result goes to onResult on the main thread, while null
     * or a thrown exception goes to onError5 there. Example: if call returns null, the "data is
     * null" exception is raised and onResult is never reached.
     */
    public <T> void runAsync(final TaskCallback<T> callback) {
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                T data = callback.call();
                if (data != null) {
                    emitter.onNext(data);
                } else {
                    Exception e = new Exception("data is null");
                    throw e;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering the subscription here means dispose also drops a pending onResult or
                // onError5.
                disposables.add(d);
            }

            @Override
            public void onNext(T t) {
                callback.onResult(t);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError5(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static abstract class TaskCallback<T> {
        public TaskCallback() {
        }

        public abstract void onError5(Throwable e);

        public abstract T call() throws Exception;
        public abstract void onResult(T data);
    }

    public static abstract class IoTask {
        public abstract void run() throws Exception ;
    }
}
