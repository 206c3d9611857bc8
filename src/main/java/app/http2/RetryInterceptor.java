/*
 * Retries a request when it throws an IOException or returns an unsuccessful status. It makes at
 * most retryCount plus one attempts, with an optional sleep before each retry.
 */
package app.http2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    public int retryCount;
    public long delayMillis;

    public RetryInterceptor(int retryCount) {
        this(retryCount, 0);
    }

    public RetryInterceptor(int retryCount, long delayMillis) {
        this.retryCount = retryCount;
        this.delayMillis = delayMillis;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException error = null;
        // Counts failed attempts, starting at -1. With retryCount 2, failures move index through
        // 0, 1 and 2, and the loop stops after the third attempt. A zero or negative retryCount
        // makes a single attempt.
        int index = -1;
        do {
            // An interrupt ends retrying at once and restores the thread's interrupt flag. Any
            // unsuccessful response from the previous attempt is then returned without being
            // closed.
            if (index >= 0 && this.delayMillis > 0) {
                try {
                    Thread.sleep(this.delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (response != null) {
                // The previous unsuccessful response is closed before the next attempt, to free
                // its connection.
                response.close();
                response = null;
            }
            try {
                response = chain.proceed(request);
            }catch (IOException e){
                error = e;
                error.printStackTrace();
            }
            // When the last attempt still fails, its unsuccessful response is returned to the
            // caller instead of being turned into an error.
            if (response == null || !response.isSuccessful()) {
                index ++;
                continue;
            }
            break;
        } while (index < retryCount);

        // An exception is thrown only when the last attempt produced no response; it is the last
        // IOException caught.
        if (response == null) {
            throw error != null ? error : new IOException();
        }
        return response;

    }
}
