/*
 * A Handler tied to a lifecycle owner. When the owner is destroyed it drops all pending callbacks
 * and messages. After that it refuses new sends, and it dispatches only while the owner is at
 * least CREATED. The observer is registered in the constructor, so the clearing applies from the
 * moment the handler exists.
 */
package com.elnoren.android.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 生命周期感知的Handler
 * 如果LifecycleOwner被回收（onDestroy），则不发送任何消息
 */
public class LifecycleAwareHandler extends Handler {

    private final LifecycleOwner lifecycleOwner;

    public LifecycleAwareHandler(@NonNull LifecycleOwner lifecycleOwner) {
        // Defaults to the main looper.
        this(lifecycleOwner, Looper.getMainLooper());
    }

    /**
     * @param looper the looper this handler dispatches messages on
     */
    public LifecycleAwareHandler(@NonNull LifecycleOwner lifecycleOwner, @NonNull Looper looper) {
        super(looper);
        this.lifecycleOwner = lifecycleOwner;
        lifecycleOwner.getLifecycle()
                .addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // A null token removes every pending callback and message of this handler.
                        this.removeCallbacksAndMessages(null);
                    }
                });
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        LifecycleOwner owner = lifecycleOwner;
        // Requiring CREATED or later excludes both INITIALIZED and DESTROYED, so messages queued
        // before creation are dropped rather than run.
        if (owner.getLifecycle()
                .getCurrentState()
                .isAtLeast(Lifecycle.State.CREATED)) {
            super.dispatchMessage(msg);
        }
    }

    @Override
    public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
        LifecycleOwner owner = lifecycleOwner;
        // INITIALIZED is the lowest state above DESTROYED, so sends are refused only after
        // destroy. Returning false tells the caller the message was not queued.
        if (owner.getLifecycle()
                .getCurrentState()
                .isAtLeast(Lifecycle.State.INITIALIZED)) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
        return false;
    }

}
