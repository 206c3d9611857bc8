/*
 * Adapts a request-code network result to a ListenerDispatcher. A true status passes mes to
 * onSuccess and a false status passes mes to onError. A failed request becomes an onError call
 * with the message ErrorMessages derives from the throwable.
 */
package com.elnoren.study.account;

import android.content.Context;

import app.error.ErrorMessages;
import network.ResultCallback2;

/**
 * 请求结果回调
 *
 *
 */

public class RequestCodeCallback implements ResultCallback2<RequestCodeResult> {

    public Context appContext;
    public ListenerDispatcher callback;

    public RequestCodeCallback(Context context, ListenerDispatcher callback) {
        // Keeps the application context rather than the passed one, so an Activity passed in is
        // not held by this callback.
        appContext = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void onResponse(RequestCodeResult data) {
        if (data.isStatus()) {
            callback.onSuccess(data.getMes());
        } else {
            callback.onError(data.getMes());
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        callback.onError(ErrorMessages.getMessage(throwable));
    }
}
