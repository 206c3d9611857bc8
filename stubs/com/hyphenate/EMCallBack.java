// Stand-in for the Easemob IM SDK (com.hyphenate): result callback of an IM call.
package com.hyphenate;

public interface EMCallBack {
    default void onSuccess() {
    }

    default void onError(int code, String error) {
    }

    default void onProgress(int progress, String status) {
    }
}
