package applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The app's log levels; a {@link Delegate} writes the lines somewhere. */
public class AppLogger {
    public interface Delegate {
        void d(@NonNull String tag, @Nullable String message);

        void e(@NonNull String tag, @Nullable String message);

        void i(@NonNull String tag, @Nullable String message);

        void v(@NonNull String tag, @Nullable String message);

        void w(@NonNull String tag, @Nullable String message);

        void d(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable);

        void e(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable);

        void i(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable);

        void v(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable);

        void w(@NonNull String tag, @Nullable String message, @Nullable Throwable throwable);
    }
}
