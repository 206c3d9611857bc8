/*
 * Writes one log on behalf of a sink, taking its file settings from that sink.
 */
package com.elnoren.android.log;

public interface LogWriter {
    void write(LogSink sink, Log log);
}
