/*
 * Holds the settings for writing logs to one file and hands each accepted log to a LogWriter on a
 * background thread. A Builder collects the settings, and build copies them into a sink whose
 * fields are final. Builder.log builds a fresh sink for every call. accept drops the log when the
 * sink is disabled, the log is null or no writer is set. Otherwise it queues writer.write(this,
 * log) on one thread shared by every sink, so writes run one at a time in the order they were
 * submitted.
 */
package com.elnoren.android.log;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogSink implements LogSink {

    /**
     * Mutable collector for sink settings; nothing is checked, so directory, fileName and writer
     * stay null unless they are set.
     */
    public static class Builder {

        public boolean enabled = false;
        public Context context;
        public boolean plainText;
        public File directory;
        public long maxBytes;
        public String fileName;
        public LogWriter writer;

        /**
         * A sink built through this constructor is disabled, and its accept ignores every log.
         */
        public Builder() {
        }

        /**
         * The one constructor that turns the sink on; it also supplies the Context the sink
         * carries.
         */
        public Builder(Context context) {
            this.enabled = true;
            this.context = context;
        }

        public Builder setPlainText(boolean plainText) {
            this.plainText = plainText;
            return this;
        }

        public Builder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder setMaxBytes(long maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setWriter(LogWriter writer) {
            this.writer = writer;
            return this;
        }

        public FileLogSink build() {
            return new FileLogSink(this);
        }

        /**
         * Builds a new sink on each call, so settings changed between calls apply to the next log.
         */
        public void log(Log log) {
            build().accept(log);
        }

        public void logText(String log) {
            log(new TextLog(log));
        }
    }

    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 bytes, which still fits in an int. The writers stop
     * appending to a file once it reaches this size.
     */
    public static final long maxFileBytes = 1024 * 1024 * 1024;
    public static final long maxTotalBytes = 1024 * 1024 * 1024;
    /**
     * Passed by the writers to LogFiles.cleanupOnce along with the sink's maxBytes.
     */
    public static final int trimCount = 60;

    /**
     * Shared by all sinks: it has a single worker, so writes never overlap and run in queue order.
     */
    public static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    public final boolean enabled;
    public final Context context;
    public final boolean plainText;
    public final File directory;
    public final String fileName;
    public final long maxBytes;
    public final LogWriter writer;

    public FileLogSink(Builder builder) {
        this.enabled = builder.enabled;
        this.context = builder.context;

        this.plainText = builder.plainText;

        this.directory = builder.directory;
        this.fileName = builder.fileName;
        this.maxBytes = builder.maxBytes;
        this.writer = builder.writer;
    }

    @Override
    public void accept(final Log log) {
        if (!enabled) return;
        if (log == null) return;
        if (writer != null) {
            // The write runs off the caller's thread, so an exception from the writer never
            // reaches the code that called accept.
            writeExecutor.execute(() -> {
                dispatch(log);
            });
        }
    }

    private void dispatch(Log log) {
        writer.write(this, log);
    }
}
