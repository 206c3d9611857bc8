/*
 * Holds one stack trace as text for the Log hierarchy, either rendered from a Throwable or taken
 * as a ready string.
 */
package com.elnoren.android.log;

import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class ExceptionLog extends Log {
    public final String stackTrace; // 表示某部分的堆栈，可能具有父子关系

    @Override
    @Nullable
    public String string() {
        return stackTrace;
    }

    @Nullable
    public static String printStackTrace(@Nullable Throwable e) {
        if (e == null) {
            return "";
        }

        // 网络不可达时不记录堆栈
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            // Walks the whole cause chain, so an UnknownHostException wrapped at any depth
            // suppresses the trace and yields an empty string.
            if (cause instanceof UnknownHostException) {
                return "";
            }
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // Flushes before reading so nothing still buffered in the PrintWriter is lost from the
        // returned text.
        printWriter.flush();
        return writer.toString();
    }

    public ExceptionLog(@Nullable Throwable e) {
        this.stackTrace = printStackTrace(e);
    }

    public ExceptionLog(@Nullable String trace) {
        this.stackTrace = trace;
    }
}
