/*
 * Callback contract reporting whether an operation succeeded, or that it was cancelled.
 */
package app.callback;

public interface ResultListener {
    void onResult(boolean isSuccess);

    void onCancel();
}
