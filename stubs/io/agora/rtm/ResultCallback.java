// Stand-in for the Agora RTM signalling SDK 1.x (io.agora.rtm): result of an asynchronous call.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
