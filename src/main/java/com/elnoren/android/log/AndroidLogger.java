/*
 * Forwards each level to android.util.Log under the caller's label, with a prefix from
 * LogPrefix.build placed before the message. The prefix depends on the public stackDepth and
 * stackOffset fields, so changing either affects every later call on this instance. Every method
 * passes the same fixed false and null extra arguments to LogPrefix.build. The Throwable overloads
 * hand the exception to android.util.Log unchanged.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AndroidLogger implements Logger2 {
    /**
     * Passed unchanged to LogPrefix.build as the frame offset used to find the caller.
     */
    public int stackOffset = -1;
    /**
     * Passed unchanged to LogPrefix.build alongside stackOffset; it is public and has no setter,
     * so callers assign it directly.
     */
    public int stackDepth = 1;

    public void setStackOffset(int stackOffset) {
        this.stackOffset = stackOffset;
    }

    @Override
    public void d(@NonNull String label, @Nullable String message) {
        // A null message is appended by string concatenation, so it appears as the text "null"
        // after the prefix.
        android.util.Log.d(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message);
    }

    @Override
    public void d(@NonNull String label, @Nullable String message, @Nullable Throwable e) {
        android.util.Log.d(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message, e);
    }

    @Override
    public void e(@NonNull String label, @Nullable String message) {
        android.util.Log.e(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message);
    }

    @Override
    public void e(@NonNull String label, @Nullable String message, @Nullable Throwable e) {
        android.util.Log.e(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message, e);
    }

    @Override
    public void i(@NonNull String label, @Nullable String message) {
        android.util.Log.i(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message);
    }

    @Override
    public void i(@NonNull String label, @Nullable String message, @Nullable Throwable e) {
        android.util.Log.i(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message, e);
    }

    @Override
    public void v(@NonNull String label, @Nullable String message) {
        android.util.Log.v(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message);
    }

    @Override
    public void v(@NonNull String label, @Nullable String message, @Nullable Throwable e) {
        android.util.Log.v(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message, e);
    }

    @Override
    public void w(@NonNull String label, @Nullable String message) {
        android.util.Log.w(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message);
    }

    @Override
    public void w(@NonNull String label, @Nullable String message, @Nullable Throwable e) {
        android.util.Log.w(label, LogPrefix.build(stackDepth, stackOffset, false, null) + message, e);
    }

    @Override
    public void wtf(@NonNull String label, @Nullable Throwable e) {
        // Only the prefix is logged here, with no message text; the throwable carries the content.
        android.util.Log.w(label, LogPrefix.build(stackDepth, stackOffset, false, null), e);
    }
}
