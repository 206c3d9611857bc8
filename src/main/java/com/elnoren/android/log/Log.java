/*
 * Base for serializable log entries; toString turns a null string() result into an empty string,
 * so it never returns null.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public abstract class Log implements Serializable {
    @NonNull
    @Override
    public String toString() {
        String info = string();
        return info != null ? info : "";
    }

    @Nullable
    public abstract String string();
}
