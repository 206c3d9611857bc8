/*
 * Turns a throwable into a message string by passing it to ErrorMessages.getMessage.
 */
package app.util4;

import android.content.Context;

import app.error.ErrorMessages;

@Deprecated
public class ErrorUtils {

    public static String getErrorMessage(Context context, Throwable throwable) {
        return ErrorMessages.getMessage(throwable);
    }
}
