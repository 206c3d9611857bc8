/*
 * Abstract job that a queue can start, cancel and poll for its running state. The queue registers
 * a finish callback on it before starting it, and an optional tag lets callers find it again.
 */
package com.elnoren.android.media.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Composer {

    private String tag;

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    /**
     * 开始
     */
    public abstract void start();

    /**
     * 取消
     */
    public abstract void cancel();

    /**
     * 判断是否正在运行
     */
    public abstract boolean isRunning();

    /**
     * 设置回调
     */
    public abstract void setCallback(@NonNull ComposerCallback callback);


}
