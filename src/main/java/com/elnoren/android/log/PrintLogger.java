/*
 * Prints each log call as one logcat-style line on standard output. Every v, d, i, w, e and wtf
 * overload maps to an android.util.Log priority and goes through print. print puts the thread name
 * and caller frames from LogPrefix before the message, adds any throwable's stack trace and
 * formats the line with LogcatLog.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Prints log lines to standard output in logcat's line format, with the caller frames prefix. */
public class PrintLogger implements Logger2 {

    /**
     * The number of caller frames to show. With the default -1, LogPrefix adds none, so only the
     * thread name appears until setDepth gives a positive count.
     */
    public int depth = -1;
    /**
     * Passed to LogPrefix: 1 starts at the first frame outside the logging package, which is the
     * code that called v, d, i, w, e or wtf here.
     */
    public int offset = 1;

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void print(int priority, String tag, String msg, Throwable tr) {
        // The prefix is joined to msg before LogcatLog sees it, so the thread name and frames come
        // after the "P/tag: " part of the line.
        String text = LogPrefix.build(depth, offset, true, null) + msg;
        if (tr != null) {
            text = text + "\n" + ExceptionLog.printStackTrace(tr);
        }
        System.out.println(new LogcatLog(System.currentTimeMillis(), priority, tag, text).string());
    }

    @Override
    public void v(@NonNull String tag, @Nullable String msg) {
        print(2, tag, msg, null);
    }

    @Override
    public void v(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        print(2, tag, msg, tr);
    }

    @Override
    public void d(@NonNull String tag, @Nullable String msg) {
        print(3, tag, msg, null);
    }

    @Override
    public void d(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        print(3, tag, msg, tr);
    }

    @Override
    public void i(@NonNull String tag, @Nullable String msg) {
        print(4, tag, msg, null);
    }

    @Override
    public void i(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        print(4, tag, msg, tr);
    }

    @Override
    public void w(@NonNull String tag, @Nullable String msg) {
        print(5, tag, msg, null);
    }

    @Override
    public void w(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        print(5, tag, msg, tr);
    }

    @Override
    public void e(@NonNull String tag, @Nullable String msg) {
        print(6, tag, msg, null);
    }

    @Override
    public void e(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        print(6, tag, msg, tr);
    }

    @Override
    public void wtf(@NonNull String tag, @Nullable Throwable tr) {
        // Priority 7 prints as A, and the empty message leaves only the prefix before the stack
        // trace.
        print(7, tag, "", tr);
    }
}
