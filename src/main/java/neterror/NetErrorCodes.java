/*
 * Turns an IOException from a failed call into one of the negative codes by testing its class,
 * most specific first, and falls back to UNKNOWN.
 */
package neterror;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * The code a failed call is recorded with instead of an HTTP status: one negative code for each
 * kind of network failure.
 */
public final class NetErrorCodes {
    public static final int UNKNOWN = -1;
    public static final int UNKNOWN_HOST = -2;
    public static final int CONNECT_FAILED = -3;
    public static final int TIMEOUT = -4;
    public static final int SSL_FAILED = -5;
    public static final int CANCELED = -6;

    private NetErrorCodes() {
    }

    /**
     * A null exception fails every test and gives UNKNOWN.
     */
    public static int getCode(IOException e) {
        if (e instanceof UnknownHostException) return UNKNOWN_HOST;
        if (e instanceof ConnectException || e instanceof NoRouteToHostException) return CONNECT_FAILED;
        if (e instanceof SocketTimeoutException) return TIMEOUT;
        if (e instanceof SSLException) return SSL_FAILED;
        // SocketTimeoutException extends InterruptedIOException, so the timeout test must stay
        // above this one; any other interrupted I/O, or a message of exactly "Canceled", counts as
        // canceled.
        if (e instanceof InterruptedIOException || (e != null && "Canceled".equals(e.getMessage()))) return CANCELED;
        return UNKNOWN;
    }
}
