/*
 * Maps a LoginResult onto AccountDispatcher calls and never falls back to stored data: only an
 * account in the server body counts. Login type 3 updates the current account, and any other type
 * saves it as a new login. Every failure path, including transport errors and exceptions during
 * handling, ends in handleUnknownError. The exceptions are code 2000, which asks for recovery, and
 * code -5 with a bind URL, which opens the bind page.
 */
package com.elnoren.study.account;

import android.content.Context;

import app.error.ErrorMessages;
import app.util4.CommonUtils2;
import com.elnoren.study.account.model.Account;
import network.ResultCallback2;

public class LoginTypeCallback implements ResultCallback2<LoginResult> {
    public AccountDispatcher dispatcher;
    public Context context;
    public boolean showError = true;
    public int loginType;

    public LoginTypeCallback(Context context, AccountDispatcher callback, int loginType) {
        this.context = context.getApplicationContext();
        this.dispatcher = callback;
        this.loginType = loginType;
    }

    @Override
    public void onResponse(LoginResult loginResult) {
        try {
            if (loginResult.getResult() == 1) {
                Account account = loginResult.getMsg();
                if (account != null) {
                    // For example, loginType 3 goes to updateAccount (onLoginSuccessWithClient),
                    // and loginType 1 goes to saveAccount (onLoginSuccess).
                    if (loginType == 3) {
                        dispatcher.updateAccount(account);
                    } else {
                        dispatcher.saveAccount(account);
                    }
                    // The timestamp is saved only after an account has been applied.
                    AccountStorage.saveLastLoginTime(context, System.currentTimeMillis());
                } else {
                    // A success without an account is reported with the tag [0303].
                    String errMessage = "[0303]" + context.getString(R.string.study_account_login_error);
                    dispatcher.handleUnknownError(errMessage, showError);
                }
            } else {
                int errCode = loginResult.getErrorCode();
                switch (errCode) {
                    case -5:
                        Account account = loginResult.getMsg();
                        // Binding needs both an account and a non-blank URL. Anything less is
                        // reported as an error.
                        if (account != null && CommonUtils2.isNotBlank(account.getUrl())) {
                            dispatcher.openBindPage(null, account.getUrl());
                            dispatcher.resetSession();
                        } else {
                            String errMessageBind = loginResult.getErrorMsg();
                            // An empty message becomes the generic login error text followed by
                            // the code, for example "(-5)".
                            if (CommonUtils2.isEmpty(errMessageBind)) {
                                errMessageBind = context.getString(R.string.study_account_login_error);
                                errMessageBind = errMessageBind + "(" + errCode + ")";
                            }
                            dispatcher.handleUnknownError(errMessageBind, showError);
                        }
                        break;
                    case 2000: {
                        String errMessageIgnore = loginResult.getErrorMsg();
                        if (CommonUtils2.isEmpty(errMessageIgnore)) {
                            errMessageIgnore = context.getString(R.string.study_account_login_error);
                            errMessageIgnore = errMessageIgnore + "(" + errCode + ")";
                        }
                        // showError is ignored here, and recovery always asks for the message to
                        // be shown.
                        dispatcher.tryRecover(errMessageIgnore, true);
                    }
                    break;
                    default: {
                        String errMessage = loginResult.getErrorMsg();
                        // For example, code 17 with an empty message yields the login error text
                        // followed by "(17)".
                        if (CommonUtils2.isEmpty(errMessage)) {
                            errMessage = context.getString(R.string.study_account_login_error);
                            errMessage = errMessage + "(" + errCode + ")";
                        }
                        dispatcher.handleUnknownError(errMessage, showError);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Also reached when loginResult is null. The error text carries the tag [0301].
            String errMessage = "[0301]" + context.getString(R.string.study_account_login_error);
            dispatcher.handleUnknownError(errMessage, showError);
        }
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    @Override
    public void onFailure(Throwable t) {
        // Unlike DefaultLoginCallback, this path does not fall back to the stored account.
        String errMessage = ErrorMessages.getMessage(t);
        dispatcher.handleUnknownError(errMessage, showError);
    }
}
