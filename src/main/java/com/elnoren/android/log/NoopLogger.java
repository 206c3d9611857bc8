/*
 * Discards every call: each override has an empty body, so no message is built, no formatter runs
 * and nothing is written. The tag is the only input used, and it only goes to the base class
 * through the constructor. It can be used wherever a BaseLogger is expected and output should stay
 * off.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoopLogger extends BaseLogger {

    /**
     * The tag goes to the BaseLogger constructor; no method here reads it.
     */
    public NoopLogger(@NonNull String tag) {
        super(tag);
    }

    /**
     * The level methods accept null text and ignore it.
     */
    @Override
    public void verbose(@Nullable String text) {
    }

    @Override
    public void debug(@Nullable String text) {
    }

    @Override
    public void info(@Nullable String text) {
    }

    @Override
    public void error(@Nullable String text) {
    }

    @Override
    public void warn(@Nullable String text) {
    }

    /**
     * The throwable is neither printed nor rethrown.
     */
    @Override
    public void logThrowable(@Nullable Throwable error) {
    }

    @Override
    public void verboseWithThrowable(@Nullable String text, @Nullable Throwable error) {
    }

    @Override
    public void debugWithThrowable(@Nullable String text, @Nullable Throwable error) {
    }

    @Override
    public void infoWithThrowable(@Nullable String text, @Nullable Throwable error) {
    }

    @Override
    public void warnWithThrowable(@Nullable String text, @Nullable Throwable error) {
    }

    /** What a terrible failure */
    @Override
    public void wtf(@NonNull String text, @Nullable Throwable error) {
    }

    /**
     * The object methods never call formatter.map, so the value is never turned into text and any
     * side effects or exceptions of the formatter never happen.
     */
    @Override
    public <T> void verboseObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void verboseObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void debugObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void debugObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void infoObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void infoObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void errorObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void errorObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void warnObjectWithTag(@NonNull String text, @Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    @Override
    public <T> void warnObject(@Nullable String key, @Nullable T value, @Nullable Formatter2<T> formatter) {
    }

    /**
     * The short forms that take an explicit tag are empty too, so the tag passed in is ignored
     * along with the message.
     */
    @Override
    public void v(@NonNull String text, @Nullable String log) {
    }

    @Override
    public void d(@NonNull String text, @Nullable String log) {
    }

    @Override
    public void i(@NonNull String text, @Nullable String log) {
    }

    @Override
    public void e(@NonNull String text, @Nullable String log) {
    }

    @Override
    public void w(@NonNull String text, @Nullable String log) {
    }

    /**
     * The throwable variants drop the error together with the message.
     */
    @Override
    public void v(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
    }

    @Override
    public void d(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
    }

    @Override
    public void i(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
    }

    @Override
    public void e(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
    }

    @Override
    public void w(@NonNull String text, @Nullable String log, @Nullable Throwable error) {
    }
}
