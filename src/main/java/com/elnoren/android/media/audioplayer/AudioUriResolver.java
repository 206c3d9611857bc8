/*
 * Maps an Audio item to a UriCallable that yields its Uri when executed.
 */
package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

/**
 * 定义了如何解析多媒体文件路径
 */
public interface AudioUriResolver {
    @NonNull
    UriCallable resolve(@NonNull Audio audio);
}
