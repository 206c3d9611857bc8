/*
 * A no-op Observer: onChanged ignores every value, including null.
 */
package com.elnoren.mobile.fanya.persistence;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

public class SimpleReponseObserver<T> implements Observer<T> {
    @Override
    public void onChanged(@Nullable T t) {

    }
}
