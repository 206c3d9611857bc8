/*
 * Async result: a message and page on success, or a code and message on failure.
 */
package app.rtc.call;

public interface CallCallback {
    void onSuccess(String message, int page);
    void onFailure(int code, final String msg);
}
