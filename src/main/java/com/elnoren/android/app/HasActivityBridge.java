package com.elnoren.android.app;

import androidx.annotation.NonNull;

/**
 * 具备 {@link ActivityBridge} 的实现类需要实现这个功能
 */
public interface HasActivityBridge {

    /**
     * Must return the same bridge for the lifetime of the implementer.
     */
    @NonNull
    ActivityBridge getActivityBridge();
}
