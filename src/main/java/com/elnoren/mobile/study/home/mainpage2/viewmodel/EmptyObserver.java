/*
 * Observer that ignores every value; attaching it keeps a LiveData observed without handling any
 * updates.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

public class EmptyObserver<T> implements Observer<T> {
    @Override
    public void onChanged(@Nullable T t) {

    }
}
