/*
 * Maps a Throwable to one of the fixed user messages by testing its type in order: timeouts,
 * connection failures, parse errors, then HTTP errors. After that it falls back to the throwable's
 * own non-blank message, then its cause, then a generic text.
 */
package app.error;

import org.json.JSONException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/** Turns a failure into the text shown to the user. */
public final class ErrorMessages {

    public static final String UNKNOWN = "出错了，请稍后再试";
    public static final String NO_NETWORK = "网络连接失败，请检查网络";
    public static final String TIMEOUT = "网络连接超时，请稍后再试";
    public static final String BAD_DATA = "数据解析失败";
    public static final String SERVER = "服务异常，请稍后再试";

    private ErrorMessages() {
    }

    public static String getMessage(Throwable t) {
        if (t == null) {
            return UNKNOWN;
        }
        // SocketTimeoutException is itself an InterruptedIOException, so any interrupted I/O reads
        // as a timeout.
        if (t instanceof SocketTimeoutException || t instanceof InterruptedIOException) {
            return TIMEOUT;
        }
        if (t instanceof UnknownHostException || t instanceof ConnectException || t instanceof SocketException
                || t instanceof SSLException) {
            return NO_NETWORK;
        }
        if (t instanceof JSONException || t instanceof com.google.gson.JsonParseException) {
            return BAD_DATA;
        }
        if (t instanceof retrofit2.HttpException) {
            // Appends the HTTP status, e.g. a 503 gives SERVER followed by "(503)".
            return SERVER + "(" + ((retrofit2.HttpException) t).code() + ")";
        }
        String message = t.getMessage();
        if (message != null && !message.trim().isEmpty()) {
            return message;
        }
        // Walks the cause chain, and the self-check stops a throwable that names itself as its
        // cause.
        if (t.getCause() != null && t.getCause() != t) {
            return getMessage(t.getCause());
        }
        return t instanceof IOException ? NO_NETWORK : UNKNOWN;
    }
}
