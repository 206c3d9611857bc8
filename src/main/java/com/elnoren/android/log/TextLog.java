/*
 * Wraps one possibly null text as a log entry; string() returns it unchanged.
 */
package com.elnoren.android.log;

import androidx.annotation.Nullable;

public class TextLog extends Log {
    public final String text;

    @Override
    @Nullable
    public String string() {
        return text;
    }

    public TextLog(@Nullable String text) {
        this.text = text;
    }
}
