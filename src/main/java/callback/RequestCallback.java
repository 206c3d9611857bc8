package callback;

/** The outcome of a RequestTask: the parsed answer, or what made the request fail. */
public interface RequestCallback {
    void onComplete(Object data);

    void onError(Throwable throwable);
}
