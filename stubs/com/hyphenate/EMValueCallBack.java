// Stand-in for the Easemob IM SDK (com.hyphenate): callback carrying a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    default void onSuccess(T value) {
    }

    default void onError(int code, String error) {
    }
}
