/*
 * A Handler tied to a lifecycle owner, with an optional Handler.Callback. Pending work is cleared
 * on destroy, and dispatch is skipped while the owner is DESTROYED. Sending is not restricted, so
 * a message posted after destroy is still queued and is then dropped when it comes up for
 * dispatch.
 */
package com.elnoren.android.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 生命周期感知的Handler
 * 如果LifecycleOwner被回收（onDestroy），则不再分发任何消息
 */
public class LiveHandler extends Handler {

    private final LifecycleOwner lifecycleOwner;

    /**
     * 使用主线程的Looper创建Handler
     */
    public LiveHandler(@NonNull LifecycleOwner lifecycleOwner) {
        // Uses the main looper and no callback.
        this(lifecycleOwner, Looper.getMainLooper(), null);
    }

    /**
     * 使用自定义的Looper和Callback创建Handler
     */
    public LiveHandler(@NonNull LifecycleOwner lifecycleOwner, @NonNull Looper looper, @Nullable Handler.Callback callback) {
        super(looper, callback);
        this.lifecycleOwner = lifecycleOwner;
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // A null token clears every pending callback and message of this handler.
                    removeCallbacksAndMessages(null);
                }
            }
        });
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        LifecycleOwner owner = lifecycleOwner;
        // Only DESTROYED is skipped, so messages sent while the owner is still INITIALIZED are
        // dispatched normally.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        super.dispatchMessage(msg);
    }

}
