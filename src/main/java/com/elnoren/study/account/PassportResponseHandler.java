/*
 * Handles a passport response for a LoginFlowController. A true status passes the whole result on
 * through onPassportLoaded, which hands it to AccountManager. Otherwise the server's message is
 * reported through onFailure.
 */
package com.elnoren.study.account;

import android.content.Context;

import app.error.ErrorMessages;
import network.ResultCallback2;

public class PassportResponseHandler implements ResultCallback2<PassportResult> {

    public Context appContext;
    public LoginFlowController listener;

    public PassportResponseHandler(Context context, LoginFlowController listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onResponse(PassportResult result) {
        try {
            if (result.isStatus()) {
                listener.onPassportLoaded(result);
            } else {
                String errorMsg = result.getMes();
                // Only a null message is replaced by the [0105] fallback; an empty message from
                // the server is passed through unchanged.
                if (errorMsg == null) {
                    errorMsg = ErrorCodes.ERROR_CODE_0105 + appContext.getString(R.string.study_account_login_error);
                }
                listener.onFailure(errorMsg);
            }
        } catch (Throwable e) {
            // Any exception, for example one from a null result, becomes an [0101] failure.
            e.printStackTrace();
            listener.onFailure(ErrorCodes.ERROR_CODE_0101 + appContext.getString(R.string.study_account_login_error));
        }
    }

    @Override
    public void onFailure(Throwable cause) {
        listener.onFailure(ErrorMessages.getMessage(cause));
    }
}
