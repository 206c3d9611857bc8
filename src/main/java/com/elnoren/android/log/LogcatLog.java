package com.elnoren.android.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A log entry in logcat's line format: "MM-dd HH:mm:ss.SSS P/tag: message", P being the letter of
 * the android.util.Log priority (2 = V ... 7 = A).
 */
public class LogcatLog extends Log {
    public final long time;
    public final int priority;
    public final String tag;
    public final String message;

    public LogcatLog(long time, int priority, String tag, String message) {
        this.time = time;
        this.priority = priority;
        this.tag = tag;
        this.message = message;
    }

    /** An entry whose message is followed by the throwable's stack trace. */
    public LogcatLog(long time, int priority, String tag, String message, Throwable error) {
        this(time, priority, tag, error == null ? message : message + "\n" + ExceptionLog.printStackTrace(error));
    }

    public static char priorityLetter(int priority) {
        String letters = "VDIWEA";
        int index = priority - 2;
        return index >= 0 && index < letters.length() ? letters.charAt(index) : '?';
    }

    @Override
    public String string() {
        String date = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
        return date + " " + priorityLetter(priority) + "/" + tag + ": " + message;
    }
}
