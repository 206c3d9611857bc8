package com.elnoren.study.account;

import android.content.Context;

import app.error.ErrorMessages;
import network.ResultCallback2;

/**
 * Answers a request for a login code: a sent code reports the server's message as success, a refused
 * one its message (or the generic login error) as the error.
 */
public class LoginStateResponseHandler implements ResultCallback2<RequestCodeResult> {
    public Context appContext;
    public LoginStateListener listener;

    public LoginStateResponseHandler(Context context, LoginStateListener listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onResponse(RequestCodeResult result) {
        if (result.isStatus()) {
            listener.onSuccess(result.getMes());
            return;
        }
        String errorMsg = result.getMes();
        if (errorMsg == null) {
            errorMsg = ErrorCodes.ERROR_CODE_0105 + appContext.getString(R.string.study_account_login_error);
        }
        listener.onError(errorMsg);
    }

    @Override
    public void onFailure(Throwable cause) {
        listener.onError(ErrorMessages.getMessage(cause));
    }
}
