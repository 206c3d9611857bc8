/*
 * Base for crop handlers: a subclass launches cropping with startCrop, reads the activity result
 * in handleResult, and passes the output Uri to deliverResult. deliverResult forwards the Uri to
 * the callback that bindLifecycle stored. The callback is a shared public field, so a later bind
 * replaces the earlier receiver.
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

public abstract class AbsCropHandler {
    public ResultCallback2 callback;

    public interface ResultCallback2 {
        void onResult(@Nullable Uri uri);
    }
    public abstract void startCrop(Activity context, Uri source, CropConfig options);

    public abstract boolean handleResult(int requestCode, int resultCode, Intent data);

    /**
     * Does nothing when no callback is bound or it was cleared on destroy, so a result that
     * arrives after the owner is gone is dropped.
     */
    public void deliverResult(@Nullable Uri uri) {
        if (callback != null) {
            callback.onResult(uri);
        }
    }

    @SuppressLint("RestrictedApi")
    public void bindLifecycle(LifecycleOwner lifecycleOwner, ResultCallback2 callback) {
        // A null or already destroyed owner returns before the new callback is stored, which
        // leaves any earlier callback in place.
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        //绑定lifeCycle，防止内存泄漏
        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    if (AbsCropHandler.this.callback == callback) {
                        AbsCropHandler.this.callback = null;
                    }
                }
            }
        });
        // Each call adds another observer, and an ON_DESTROY clears the callback only if it is
        // still the one bound with that owner.
        this.callback = callback;
    }
}
