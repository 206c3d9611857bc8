/*
 * Interprets the client-login server response and drives a LoginFlowController from it. A result
 * of 1 with an account is success: the account goes to the controller, and the current time is
 * stored as the last login time. Error code -5 with a non-blank account URL becomes a saved
 * redirect followed by onFinish. Every other outcome, including an exception thrown while
 * handling, ends in onFailure with a message.
 */
package com.elnoren.study.account;

import android.content.Context;

import app.error.ErrorMessages;
import app.util4.CommonUtils2;
import com.elnoren.study.account.model.Account;
import network.ResultCallback2;

public class LoginResponseHandler implements ResultCallback2<LoginResult> {

    public Context appContext;
    public LoginFlowController listener;

    public LoginResponseHandler(Context context, LoginFlowController listener) {
        // Only the application context is kept, so the handler does not hold on to the calling
        // activity.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onResponse(LoginResult loginResult) {
        try {
            if (loginResult.getResult() == 1) {
                Account account = loginResult.getMsg();
                if (account != null) {
                    listener.onAccountLoaded(account);
                    // record last login time
                    AccountStorage.saveLastLoginTime(appContext, System.currentTimeMillis());
                } else {
                    listener.onFailure(ErrorCodes.ERROR_CODE_0203 + appContext.getString(R.string.study_account_login_error));
                }
            } else {
                int errorCode = loginResult.getErrorCode();
                if (errorCode == -5) {
                    Account account = loginResult.getMsg();
                    if (account != null && CommonUtils2.isNotBlank(account.getUrl())) {
                        listener.redirectToUrl(null, account.getUrl());
                        // The redirect is saved before onFinish, because onFinish resets the login
                        // state and drops the listener.
                        listener.onFinish();
                    } else {
                        String errorMsg = loginResult.getErrorMsg();
                        if (CommonUtils2.isBlank(errorMsg)) {
                            // Fallback text is the localized error with the code in parentheses;
                            // for example, errorCode 7 yields the message followed by "(7)".
                            errorMsg = appContext.getString(R.string.study_account_login_error) + "(" + errorCode + ")";
                        }
                        listener.onFailure(errorMsg);
                    }
                } else {
                    String errorMsg = loginResult.getErrorMsg();
                    if (CommonUtils2.isEmpty(errorMsg)) {
                        errorMsg = appContext.getString(R.string.study_account_login_error) + "(" + errorCode + ")";
                    }
                    listener.onFailure(errorMsg);
                }
            }
        } catch (Throwable e) {
            // Any exception, including one from a null loginResult, is reported as [0201] instead
            // of propagating, so a crash while handling still ends the flow in onFailure.
            e.printStackTrace();
            listener.onFailure(ErrorCodes.ERROR_CODE_0201 + appContext.getString(R.string.study_account_login_error));
        }
    }

    @Override
    public void onFailure(Throwable cause) {
        // Transport failures are turned into text by ErrorMessages and passed on with no bracketed
        // code.
        listener.onFailure(ErrorMessages.getMessage(cause));
    }
}
