/*
 * Implements the AppLogger.Delegate interface in the same way as the plain Android bridge, but
 * each call goes through the tagged() form of a writer from LogFacade.createWriter() before the
 * level method is called. Every debug, error, info, verbose and warning overload, with or without
 * a Throwable, keeps its arguments unchanged. No state is held here, because each call asks the
 * facade for a writer again.
 */
package log.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;

import applog.AppLogger;

/**
 * Use this delegate in place of the plain one when output should go through the writer's tagged()
 * form; the level methods otherwise match one for one.
 */
public class TaggedAndroidLogger implements AppLogger.Delegate {

    @Override
    public void d(@NonNull String tag, @Nullable String message) {
        // Both steps run on each call: a new writer, then its tagged() form, then the level method
        // with the caller's tag and message.
        LogFacade.createWriter().tagged().d(tag, message);
    }

    @Override
    public void e(@NonNull String tag, @Nullable String message) {
        LogFacade.createWriter().tagged().e(tag, message);
    }

    @Override
    public void i(@NonNull String tag, @Nullable String message) {
        LogFacade.createWriter().tagged().i(tag, message);
    }

    @Override
    public void v(@NonNull String tag, @Nullable String message) {
        LogFacade.createWriter().tagged().v(tag, message);
    }

    @Override
    public void w(@NonNull String tag, @Nullable String message) {
        LogFacade.createWriter().tagged().w(tag, message);
    }

    @Override
    public void d(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().tagged().d(tag, message, throwable);
    }

    @Override
    public void e(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().tagged().e(tag, message, throwable);
    }

    @Override
    public void i(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().tagged().i(tag, message, throwable);
    }

    @Override
    public void v(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().tagged().v(tag, message, throwable);
    }

    @Override
    public void w(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        LogFacade.createWriter().tagged().w(tag, message, throwable);
    }

}
