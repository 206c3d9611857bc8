package com.elnoren.android.media.audioplayer;

import androidx.annotation.NonNull;

/**
 * Unchecked exception that carries a non-null message and no cause.
 */
public class PlayException extends RuntimeException {
    public PlayException(@NonNull String message) {
        super(message);
    }
}
