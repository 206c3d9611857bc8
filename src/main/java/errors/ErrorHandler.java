/*
 * Contract for a pluggable message writer: matches selects exceptions, and describe builds their
 * text.
 */
package errors;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ErrorHandler {

    boolean matches(@NonNull Throwable e);

    @NonNull
    String describe(@NonNull Context ctx, @NonNull Throwable e);
}
