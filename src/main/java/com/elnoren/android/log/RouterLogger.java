/*
 * Routes each message to up to two outputs, chosen by flags from BaseLogger. When threadInfo is
 * set, the message goes to delegate if there is one, otherwise to printLogger when stackTrace is
 * set, otherwise to systemLogger. Separately, when border is set the message also goes to
 * logcatLogger, so one call can reach two outputs or none. The named methods all end in the short
 * v/d/i/e/w/wtf forms; the object variants first build key-and-value text. Before each dispatch,
 * applyLevels copies callerDepth into all three child loggers.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** 路由器，根据不同条件将日志路由到SystemLogger、PrintLogger.. */
public class RouterLogger extends BaseLogger {

    /**
     * Each router creates its own child loggers and never replaces them, so their depth settings
     * are pushed in again by applyLevels on every call.
     */
    public final AndroidLogger systemLogger = new AndroidLogger();
    public final PrintLogger printLogger = new PrintLogger();
    public final LogcatLogger logcatLogger = new LogcatLogger();

    public RouterLogger(@NonNull String tag) {
        super(tag);
    }

    @Override
    public void verbose(@Nullable String text) {
        // The named methods use 7 and the short forms they call use 6. Only a negative callerDepth
        // is replaced, so the first call fixes the depth for this router. For example, if verbose
        // runs first it sets 7, and a later direct v keeps 7.
        if (callerDepth < 0) callerDepth = 7;
        i(tag, text);
    }

    @Override
    public void debug(@Nullable String text) {
        if (callerDepth < 0) callerDepth = 7;
        v(tag, text);
    }

    @Override
    public void info(@Nullable String text) {
        if (callerDepth < 0) callerDepth = 7;
        d(tag, text);
    }

    @Override
    public void error(@Nullable String text) {
        if (callerDepth < 0) callerDepth = 7;
        e(tag, text);
    }

    @Override
    public void warn(@Nullable String text) {
        if (callerDepth < 0) callerDepth = 7;
        w(tag, text);
    }

    @Override
    public void logThrowable(@Nullable Throwable error) {
        if (callerDepth < 0) callerDepth = 7;
        // The router's tag goes in as wtf's text argument; there is no separate message.
        wtf(tag, error);
    }

    @Override
    public void verboseWithThrowable(@Nullable String text, @Nullable Throwable error) {
        if (callerDepth < 0) callerDepth = 7;
        i(tag, text, error);
    }

    @Override
    public void debugWithThrowable(@Nullable String text, @Nullable Throwable error) {
        if (callerDepth < 0) callerDepth = 7;
        v(tag, text, error);
    }

    @Override
    public void infoWithThrowable(@Nullable String text, @Nullable Throwable error) {
        if (callerDepth < 0) callerDepth = 7;
        d(tag, text, error);
    }

    @Override
    public void warnWithThrowable(@Nullable String text, @Nullable Throwable error) {
        if (callerDepth < 0) callerDepth = 7;
        e(tag, text, error);
    }

    /** What a terrible failure */
    @Override
    public void wtf(@NonNull String text, @Nullable Throwable error) {
        // Same routing as the short forms, except that only the throwable travels, with no message
        // string.
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();

        if (threadInfo) {
            if (delegate != null) {
                delegate.wtf(text, error);
            } else if (stackTrace) {
                printLogger.wtf(text, error);
            } else {
                systemLogger.wtf(text, error);
            }
        }

        if (border) {
            logcatLogger.wtf(text, error);
        }
    }

    @Override
    public <T> void verboseObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        // The message is the key, a newline, then the value passed through formatter when both are
        // non-null, or else the value's own string; a null key or value shows as "null". Example:
        // key "user", value 42 and no formatter give "user\n42". The WithTag variants use text as
        // the tag.
        i(text, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void verboseObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        // Uses the router's own tag instead of a caller-supplied one.
        d(tag, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void debugObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        v(text, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void debugObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        e(tag, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void infoObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        e(text, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void infoObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        i(tag, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void errorObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        w(text, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void errorObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        w(tag, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void warnObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        d(text, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    @Override
    public <T> void warnObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
        if (callerDepth < 0) callerDepth = 7;
        v(tag, key + "\n" + (value != null && formatter != null ? formatter.map(value) : value));
    }

    /**
     * Must run before every dispatch so the child loggers use the current callerDepth; all three
     * receive the same value.
     */
    public final void applyLevels() {
        systemLogger.setStackOffset(callerDepth);
        printLogger.setDepth(callerDepth);
        logcatLogger.setDepth(callerDepth);
    }

    @Override
    public void v(@NonNull String text, @Nullable String log) {
        // The depth used when a short form is the first path to log on this router.
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        // Only one of delegate, printLogger and systemLogger gets the message. A set delegate
        // takes priority over stackTrace.
        if (threadInfo) {
            if (delegate != null) {
                delegate.v(text, log);
            } else if (stackTrace) {
                printLogger.v(text, log);
            } else {
                systemLogger.v(text, log);
            }
        }

        // This does not depend on threadInfo. With both flags off the message is dropped; with
        // both on it is written to two outputs.
        if (border) {
            logcatLogger.v(text, log);
        }
    }

    @Override
    public void d(@NonNull String text, @Nullable String log) {
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.d(text, log);
            } else if (stackTrace) {
                printLogger.d(text, log);
            } else {
                systemLogger.d(text, log);
            }
        }

        if (border) {
            logcatLogger.d(text, log);
        }
    }

    @Override
    public void i(@NonNull String text, @Nullable String log) {
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.i(text, log);
            } else if (stackTrace) {
                printLogger.i(text, log);
            } else {
                systemLogger.i(text, log);
            }
        }

        if (border) {
            logcatLogger.i(text, log);
        }
    }

    @Override
    public void e(@NonNull String text, @Nullable String log) {
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.e(text, log);
            } else if (stackTrace) {
                printLogger.e(text, log);
            } else {
                systemLogger.e(text, log);
            }
        }

        if (border) {
            logcatLogger.e(text, log);
        }
    }

    @Override
    public void w(@NonNull String text, @Nullable String log) {
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.w(text, log);
            } else if (stackTrace) {
                printLogger.w(text, log);
            } else {
                systemLogger.w(text, log);
            }
        }

        if (border) {
            logcatLogger.w(text, log);
        }
    }

    @Override
    public void v(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        // Same routing as the two-argument forms; the throwable travels with the message to each
        // chosen output.
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.v(text, log, error);
            } else if (stackTrace) {
                printLogger.v(text, log, error);
            } else {
                systemLogger.v(text, log, error);
            }
        }

        // The logcat copy keeps the throwable as well, whichever of the other outputs was chosen.
        if (border) {
            logcatLogger.v(text, log, error);
        }
    }

    @Override
    public void d(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.d(text, log, error);
            } else if (stackTrace) {
                printLogger.d(text, log, error);
            } else {
                systemLogger.d(text, log, error);
            }
        }

        if (border) {
            logcatLogger.d(text, log, error);
        }
    }

    @Override
    public void i(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.i(text, log, error);
            } else if (stackTrace) {
                printLogger.i(text, log, error);
            } else {
                systemLogger.i(text, log, error);
            }
        }

        if (border) {
            logcatLogger.i(text, log, error);
        }
    }

    @Override
    public void e(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.e(text, log, error);
            } else if (stackTrace) {
                printLogger.e(text, log, error);
            } else {
                systemLogger.e(text, log, error);
            }
        }

        if (border) {
            logcatLogger.e(text, log, error);
        }
    }

    @Override
    public void w(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        // Same depth rule as the other short forms: 6 only if no earlier call has set callerDepth.
        if (callerDepth < 0) callerDepth = 6;
        applyLevels();
        if (threadInfo) {
            if (delegate != null) {
                delegate.w(text, log, error);
            } else if (stackTrace) {
                printLogger.w(text, log, error);
            } else {
                systemLogger.w(text, log, error);
            }
        }

        if (border) {
            logcatLogger.w(text, log, error);
        }
    }
}
