/*
 * Runs work off the main thread with RxJava and keeps each subscription in one
 * CompositeDisposable, so a single dispose cancels them all. submit is fire-and-forget on the io
 * scheduler with exceptions printed. runAsync runs Callback.call on io and delivers the result or
 * error to the callback on the Android main thread. Once disposed, the composite disposes anything
 * added later, so a disposed runner stays unusable.
 */
package reader.core;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxTaskRunner {

    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Static accessor used from inside the anonymous Observer in runAsync to reach this runner's
     * composite.
     */
    public static CompositeDisposable getDisposables(RxTaskRunner taskRunner) {
        return taskRunner.disposables;
    }

    public void dispose() {
        disposables.dispose();
    }

    public void submit(Task task) {

        // Observable.just emits when subscribed, and observeOn(io) moves run onto an io thread, so
        // submit returns at once.
        Disposable disposable = Observable.just(task)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Task>() {
                    @Override
                    public void accept(Task task) throws Exception {
                        try {
                            // Exceptions from run are printed and swallowed, so the stream never
                            // signals an error.
                            task.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // If the runner has already been disposed, adding disposes this subscription immediately.
        disposables.add(disposable);
    }

    public <T> void runAsync(Callback<T> callback) {

        Observable<T> obs = Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {

                // A null result emits nothing, and a thrown exception is logged and passed to
                // onError. onComplete is never signalled.
                try {
                    T r = callback.call();
                    if ( r != null) {
                        emitter.onNext(r);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }

            }
        });

        // call runs on an io thread and onResult or onError on the main thread.
        obs.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered in onSubscribe, before call runs, so dispose while call is
                        // still running stops delivery to onResult and onError.
                        getDisposables(RxTaskRunner.this).add(d);
                    }

                    @Override
                    public void onNext(T t) {
                        // Reached only for non-null results, once per runAsync.
                        callback.onResult(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        // ignore
                    }
                });

    }

    public static abstract class Task {
        public abstract void run() throws Exception;
    }

    /**
     * Only call must be implemented; onResult and onError do nothing unless overridden.
     */
    public static abstract class Callback<T> {
        public abstract T call() throws Exception;

        public void onResult(T result) {
        }

        public void onError(Throwable e) {
        }
    }


}
