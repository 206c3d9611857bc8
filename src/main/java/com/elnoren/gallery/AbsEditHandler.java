/*
 * Base for edit handlers, built like the crop handler: startEdit launches editing, handleResult
 * reads the activity result, and deliverResult passes the output Uri to whichever callback
 * bindLifecycle stored last.
 */
package com.elnoren.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public abstract class AbsEditHandler {
    public ResultCallback2 callback;

    public interface ResultCallback2 {
        void onResult(@Nullable Uri uri);
    }
    public abstract void startEdit(Activity context, Uri source);

    public abstract boolean handleResult(int requestCode, int resultCode, Intent data);

    public void deliverResult(@Nullable Uri uri) {
        if (callback != null) {
            callback.onResult(uri);
        }
    }

    @SuppressLint("RestrictedApi")
    public void bindLifecycle(LifecycleOwner lifecycleOwner, ResultCallback2 callback) {
        // Returns early for a null or destroyed owner without storing the new callback or adding
        // an observer.
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        //绑定lifeCycle，防止内存泄漏
        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    // Compares with the callback captured by this call, so if a later bind
                    // replaced the field, destroying this owner leaves the newer callback alone.
                    if (AbsEditHandler.this.callback == callback) {
                        AbsEditHandler.this.callback = null;
                    }
                }
            }
        });
        this.callback = callback;
    }
}
