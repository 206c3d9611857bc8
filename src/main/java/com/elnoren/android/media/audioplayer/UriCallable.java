/*
 * Yields a Uri when executed; the result may be null, or the call may throw.
 */
package com.elnoren.android.media.audioplayer;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface UriCallable {
    @Nullable
    Uri execute() throws Exception;
}
