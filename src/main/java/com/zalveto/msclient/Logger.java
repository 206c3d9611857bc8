package com.zalveto.msclient;

/**
 * Stand-in for the vendor's renamed mediasoup client (com.zalveto.msclient, native): its log
 * switch. Messages of the client's stand-ins at or above the set level go to the handler; levels
 * are numbered as the handler gets them (1 error, 2 warn, 3 debug, 4 info).
 */
public class Logger {

    public enum LogLevel {
        LOG_NONE, LOG_ERROR, LOG_WARN, LOG_DEBUG, LOG_INFO
    }

    public interface LogHandlerInterface {
        void onLog(int level, String tag, String message);
    }

    private static LogLevel logLevel = LogLevel.LOG_NONE;
    private static LogHandlerInterface handler;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setHandler(LogHandlerInterface logHandler) {
        handler = logHandler;
    }

    static void log(LogLevel level, String tag, String message) {
        LogHandlerInterface current = handler;
        if (current != null && level != LogLevel.LOG_NONE && level.ordinal() <= logLevel.ordinal()) {
            current.onLog(level.ordinal(), tag, message);
        }
    }
}
