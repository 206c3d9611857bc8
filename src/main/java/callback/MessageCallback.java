package callback;

/** The outcome of a chat or stream operation: its data, or an error code and message. */
public interface MessageCallback<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
