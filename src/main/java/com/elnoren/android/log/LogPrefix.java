package com.elnoren.android.log;

/**
 * Builds the prefix put before a log message: the thread name (when asked) and up to depth caller
 * frames as "(File.java:line)". Frames of this logging package are skipped; offset skips further
 * frames past the first outside caller (1 = that caller).
 */
public class LogPrefix {

    public static String build(int depth, int offset, boolean threadInfo, String extra) {
        StringBuilder sb = new StringBuilder();
        if (threadInfo) {
            sb.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        if (depth > 0) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String pkg = LogPrefix.class.getPackage().getName() + ".";
            int start = 0;
            while (start < trace.length && trace[start].getClassName().startsWith(pkg)) {
                start++;
            }
            start += Math.max(0, offset - 1);
            for (int i = start; i < trace.length && i < start + depth; i++) {
                StackTraceElement e = trace[i];
                sb.append('(').append(e.getFileName()).append(':').append(e.getLineNumber()).append(") ");
            }
        }
        if (extra != null) {
            sb.append(extra).append(' ');
        }
        return sb.toString();
    }
}
