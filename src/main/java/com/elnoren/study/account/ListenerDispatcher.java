/*
 * Forwards each login state event to whatever LoginStateListener AccountManager holds at that
 * moment. It looks the listener up again on every call, so a listener set or cleared later is
 * honoured, and an event is silently dropped when none is set.
 */
package com.elnoren.study.account;

public class ListenerDispatcher implements LoginStateListener {
    @Override
    public void onCancel() {
        LoginStateListener listener = AccountManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(String error) {
        LoginStateListener listener = AccountManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onSuccess(String uid) {
        LoginStateListener listener = AccountManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onSuccess(uid);
        }
    }
}
