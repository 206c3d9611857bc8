/*
 * Creates LiveData holding null or a given value. Both are set through postValue, so observers
 * receive the value only after the posted task runs on the main thread.
 */
package com.elnoren.library.util;

import androidx.lifecycle.LiveData;

/**
 * 当主动希望数据为空时使用，或UI依赖的LiveData为空时，便于通知UI显示空
 */
public class AbsentLiveData<T> extends LiveData<T> {

    private AbsentLiveData() {
        postValue(null);
    }

    public static <T> LiveData<T> empty(){
        return new AbsentLiveData<>();
    }

    public static <T> LiveData<T> of(T value) {
        return new AbsentLiveData<>(value);
    }

    public AbsentLiveData(T value) {
        postValue(value);
    }
}
