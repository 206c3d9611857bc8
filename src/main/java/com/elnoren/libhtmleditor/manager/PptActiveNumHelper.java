/*
 * Builds the PptActiveApi client through RetrofitProvider, issues getPptActiveNum for the given
 * ids, and forwards each emitted Resource2 to the caller's observer, skipping it when the observer
 * is null. The context is cast to LifecycleOwner, so callers must pass one, or the cast throws
 * ClassCastException.
 */
package com.elnoren.libhtmleditor.manager;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.gartetor.to.TData;

public class PptActiveNumHelper {
    public static void observePptActiveNum(Context context, String ids, Observer<Resource2<TData<String>>> observer) {
        RetrofitProvider.createRetrofitMaybeToken(PptActiveApi.BASE_URL, true).create(PptActiveApi.class)
                .getPptActiveNum(ids).observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> activeResp) {
                if (observer != null) {
                    observer.onChanged(activeResp);
                }
            }
        });
    }
}
