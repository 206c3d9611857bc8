/*
 * Mirrors another LiveData. setSource moves one forever-observer from the old source to the new
 * one, and each value the source emits is re-set here through setValue, on the main thread.
 */
package com.elnoren.mobile.common;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class CommonLiveData<T> extends MutableLiveData<T>{
    public LiveData<T> source;
    public Observer<T> sourceObserver = new Observer<T>() {
        @Override
        public void onChanged(@Nullable T t) {
            setValue(t);
        }
    };

    /**
     * Passing null detaches from the old source and keeps the last mirrored value.
     */
    public void setSource(final LiveData<T> source) {
        if (this.source != null) {
            this.source.removeObserver(sourceObserver);
        }
        this.source = source;
        if (this.source != null) {
            this.source.observeForever(sourceObserver);
        }
    }
}
