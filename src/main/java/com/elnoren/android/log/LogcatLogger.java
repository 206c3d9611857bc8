/*
 * Turns each logging call into a LogcatLog record and passes it to the configuration returned by
 * LogFacade.createConfig(). Every method stamps the current time, uses text as the tag, and puts
 * LogPrefix.build(depth, offset, true, null) in front of the message. The numeric levels follow
 * the android.util.Log priorities: 2 verbose, 3 debug, 4 info, 5 warn, 6 error. A new config is
 * fetched on every call, so nothing is cached here between calls.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** 输出到 logcat */
public class LogcatLogger implements Logger2 {

    /**
     * Passed to LogPrefix.build. It stays -1 until setDepth is called, and RouterLogger calls
     * setDepth before every dispatch.
     */
    public int depth = -1;
    /**
     * Fixed value passed with depth to LogPrefix.build on every call.
     */
    public int offset = 1;

    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public void v(@NonNull String text, @Nullable String log) {
        // A null log is joined to the prefix as the text "null" by string concatenation.
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                2, text,
                LogPrefix.build(depth, offset, true, null) + log);
        LogFacade.createConfig()
                .log(l);
    }

    @Override
    public void d(@NonNull String text, @Nullable String log) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                3, text,
                LogPrefix.build(depth, offset, true, null) + log);
        LogFacade.createConfig()
                .log(l);
    }

    @Override
    public void i(@NonNull String text, @Nullable String log) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                4, text,
                LogPrefix.build(depth, offset, true, null) + log);
        LogFacade.createConfig()
                .log(l);
    }

    @Override
    public void e(@NonNull String text, @Nullable String log) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                6, text,
                LogPrefix.build(depth, offset, true, null) + log);
        LogFacade.createConfig()
                .log(l);
    }

    @Override
    public void w(@NonNull String text, @Nullable String log) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                5, text,
                LogPrefix.build(depth, offset, true, null) + log);
        LogFacade.createConfig()
                .log(l);
    }

    /**
     * The three-argument forms build the same record and also pass the throwable to LogcatLog.
     */
    @Override
    public void v(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                2, text,
                LogPrefix.build(depth, offset, true, null) + log,
                error);
        LogFacade.createConfig()
                .log(l);
    }

    @Override
    public void d(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                3, text,
                LogPrefix.build(depth, offset, true, null) + log,
                error);
        LogFacade.createConfig()
                .log(l);
    }

    @Override
    public void i(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                4, text,
                LogPrefix.build(depth, offset, true, null) + log,
                error);
        LogFacade.createConfig()
                .log(l);
    }

    @Override
    public void e(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                6, text,
                LogPrefix.build(depth, offset, true, null) + log,
                error);
        LogFacade.createConfig()
                .log(l);
    }

    @Override
    public void w(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                5, text,
                LogPrefix.build(depth, offset, true, null) + log,
                error);
        LogFacade.createConfig()
                .log(l);
    }

    /**
     * Uses level 5, the warn priority. Only the prefix is logged with the throwable, because wtf
     * takes no message.
     */
    @Override
    public void wtf(@NonNull String text, @Nullable Throwable error) {
        LogcatLog l = new LogcatLog(System.currentTimeMillis(),
                5, text,
                LogPrefix.build(depth, offset, true, null),
                error);
        LogFacade.createConfig()
                .log(l);
    }
}
