/*
 * Implements the AppLogger.Delegate interface by passing each log call, at the debug, error, info,
 * verbose and warning levels, with or without a Throwable, unchanged to a writer from
 * LogFacade.createWriter(). The class holds no state of its own, because each call asks the facade
 * for a writer.
 */
package log.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;

import applog.AppLogger;

/**
 * The tag, message and throwable go through exactly as received, so nothing is filtered,
 * reformatted or dropped here.
 */
public class AndroidLogger implements AppLogger.Delegate {

    @Override
    public void d(@NonNull String tag, @Nullable String message) {
        // A writer is requested on every call and never cached, so any setup the facade applies to
        // new writers is picked up on each log line.
        LogFacade.createWriter().d(tag, message);
    }

    @Override
    public void e(@NonNull String tag, @Nullable String message) {
        LogFacade.createWriter().e(tag, message);
    }

    @Override
    public void i(@NonNull String tag, @Nullable String message) {
        LogFacade.createWriter().i(tag, message);
    }

    @Override
    public void v(@NonNull String tag, @Nullable String message) {
        LogFacade.createWriter().v(tag, message);
    }

    @Override
    public void w(@NonNull String tag, @Nullable String message) {
        LogFacade.createWriter().w(tag, message);
    }

    @Override
    public void d(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().d(tag, message, throwable);
    }

    @Override
    public void e(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().e(tag, message, throwable);
    }

    @Override
    public void i(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().i(tag, message, throwable);
    }

    @Override
    public void v(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().v(tag, message, throwable);
    }

    @Override
    public void w(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().w(tag, message, throwable);
    }

}
