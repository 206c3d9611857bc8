/*
 * Consumer of finished logs; each implementation decides whether a log goes anywhere and where.
 */
package com.elnoren.android.log;

public interface LogSink {
    void accept(Log log);
}
