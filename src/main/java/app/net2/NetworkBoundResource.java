/*
 * Drives a cache-then-network load into one MediatorLiveData of Resource2 states. The constructor
 * starts at loading and waits for the first database value. shouldFetch then either shows the
 * cached data as final success, or shows it as loading while createCall runs. A finished response
 * that shouldProcessResponse accepts is saved on an io thread with saveCallResult, and the
 * database is read again for success. Otherwise the cache is shown with the response's error code.
 * The constructor and all callbacks must run on the main thread, since result changes go through
 * setValue.
 */
package app.net2;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class NetworkBoundResource<ResultType, RequestType> {

    public MediatorLiveData<Resource2<ResultType>> result = new MediatorLiveData<>();

    @WorkerThread
    public abstract void saveCallResult(@NonNull RequestType item);

    @MainThread
    public abstract boolean shouldProcessResponse(@NonNull Resource2<RequestType> resource2);

    @MainThread
    public boolean shouldFetch(@Nullable ResultType data) {
        return true;
    }


    @MainThread
    public void onFetchStarted() {

    }


    @MainThread
    @NonNull
    public abstract LiveData<ResultType> loadFromDb();

    @MainThread
    @NonNull
    public abstract LiveData<Resource2<RequestType>> createCall();


    public final LiveData<Resource2<ResultType>> getResult() {
        return result;
    }


    @MainThread
    public NetworkBoundResource() {
        // loadFromDb is called from this constructor, so any fields a subclass declares are not
        // yet initialized when it runs.
        result.setValue(Resource2.loading());
        final LiveData<ResultType> cacheData = loadFromDb();
        result.addSource(cacheData, data -> onCacheResult(cacheData, data));
    }

    public final void loadFromCache(final LiveData<ResultType> cacheData) {
        result.addSource(cacheData, data -> setLoadingResult(data));
        result.addSource(createCall(), response -> handleResponse(cacheData, response));
    }


    private void onCacheResult(LiveData<ResultType> cacheData, ResultType data) {
        // Removing first matters because MediatorLiveData rejects the same source added again with
        // a different observer; the re-added source then replays its current value.
        result.removeSource(cacheData);
        if (shouldFetch(data)) {
            loadFromCache(cacheData);
        } else {
            result.addSource(cacheData, data2 -> setSuccessResult(data2));
        }
    }

    private void setSuccessResult(ResultType data) {
        result.setValue(Resource2.success(data));
    }

    private void setLoadingResult(ResultType data) {
        result.setValue(Resource2.loadingWithData(data));
    }

    private void handleResponse(LiveData<ResultType> cacheData,
                                Resource2<RequestType> response) {
        // Loading or idle responses from createCall are ignored; only a final success or error
        // moves the load on.
        if (response.isSuccess() || response.isError()) {
            //应该处理
            if (shouldProcessResponse(response)) {
                result.removeSource(cacheData);
                fetchFromNetwork(response);
                return;
            }
            //不应该处理
            onFetchStarted();
            // The same remove-before-add rule applies here, and it also drops the loading
            // observer.
            result.removeSource(cacheData);
            result.addSource(cacheData, data -> setErrorResult(response, data));
        }
    }

    private void setErrorResult(Resource2<RequestType> response, ResultType data) {
        result.setValue(Resource2.error(response.code, response.throwable, data));
    }


    @MainThread
    public final void fetchFromNetwork(@NonNull final Resource2<RequestType> response) {
        // saveCallResult runs on the io scheduler. The response then reaches reloadFromDb on the
        // main thread, or a thrown exception reaches onFetchFailed.
        Observable.<Resource2<RequestType>>create(emitter -> saveAndEmit(response, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::reloadFromDb, this::onFetchFailed);
    }

    private void saveAndEmit(Resource2<RequestType> response, ObservableEmitter<Resource2<RequestType>> emitter) throws Exception {
        saveCallResult(response.data);
        emitter.onNext(response);
    }
    private void reloadFromDb(Resource2<RequestType> resource2)
            throws Exception {
        LiveData<ResultType> liveData = loadFromDb();
        // The LiveData that loadFromDb returns becomes a source, so later database changes keep
        // emitting success.
        result.addSource(liveData, data -> setSuccessData(data));
    }

    private void setSuccessData(ResultType data) {
        result.setValue(Resource2.success(data));
    }

    /**
     * Listens to the database again after a save failure and sets an error resource carrying
     * the cached data on result.
     */
    private void onFetchFailed(Throwable throwable) throws Exception {
        LiveData<ResultType> liveData = loadFromDb();
        result.addSource(liveData, data -> result.setValue(Resource2.errorNoCode(throwable, data)));
    }

    //fetch失败，还读db
    public static <ResultType> void createErrorResource(Throwable t, ResultType data) {
        Resource2.errorNoCode(t, data);
    }


}
