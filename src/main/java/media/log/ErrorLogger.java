package media.log;

import androidx.annotation.NonNull;

/** Where a media source reports a file it could not open or read. */
public interface ErrorLogger {
    void error(@NonNull String tag, @NonNull String message, @NonNull Throwable error);
}
