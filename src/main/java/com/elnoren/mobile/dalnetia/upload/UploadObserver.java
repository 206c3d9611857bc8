/*
 * Base class for RxJava upload observers. onNext, onError and onComplete are empty, so subclasses
 * receive results only through the abstract upload methods, and onProgress forwards its byte
 * counts to onProgressChanged.
 */
package com.elnoren.mobile.dalnetia.upload;

public abstract class UploadObserver<T> extends io.reactivex.observers.DisposableObserver<T> {

    public abstract void onProgressChanged(long currentBytesCount, long totalBytesCount);

    public abstract void onUploadSuccess(T t);

    public abstract void onUploadError(Throwable e);

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    public void onProgress(long uploadLength, long totalLength) {
        onProgressChanged(uploadLength, totalLength);
    }
}
