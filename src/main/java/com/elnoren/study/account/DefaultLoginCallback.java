/*
 * Turns a LoginResult into AccountDispatcher calls, and prefers the locally stored account
 * whenever the server supplies none or fails. Result 1 applies an account. Error code -5 opens the
 * bind page or falls back. Code 2000 triggers recovery. Other codes keep the stored account when
 * there is one. Transport failures and exceptions thrown during handling follow the same rule: use
 * the stored account if present, otherwise report an unknown error.
 */
package com.elnoren.study.account;

import android.content.Context;

import app.error.ErrorMessages;
import app.util4.CommonUtils2;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.account.model.Account;
import network.ResultCallback2;

public class DefaultLoginCallback implements ResultCallback2<LoginResult> {
    public AccountDispatcher dispatcher;
    public Context context;
    /**
     * Passed to handleUnknownError on every path. Code 2000 ignores it and always passes true.
     */
    public boolean showError = true;
    public int loginType;

    public DefaultLoginCallback(Context context, AccountDispatcher callback, int loginType) {
        // Keeps only the application context.
        this.context = context.getApplicationContext();
        this.dispatcher = callback;
        this.loginType = loginType;
    }

    @Override
    public void onResponse(LoginResult loginResult) {
        try {
            if (loginResult.getResult() == 1) {
                Account account = loginResult.getMsg();
                // A success without an account in the body reuses the stored one. Only when both
                // are missing is it an error, tagged [0303].
                if (account == null) {
                    account = AccountStorage.getAccount(AppLifecycleManager.getInstance().getApplication());
                }
                if (account != null) {
                    dispatcher.updateAccount(account);
                    // The login time is saved only after an account has been applied.
                    AccountStorage.saveLastLoginTime(context, System.currentTimeMillis());
                } else {
                    String errMessage = "[0303]" + context.getString(R.string.study_account_login_error);
                    dispatcher.handleUnknownError(errMessage, showError);
                }
            } else {
                int errCode = loginResult.getErrorCode();
                switch (errCode) {
                    case -5:
                        Account account = loginResult.getMsg();
                        // Code -5 with a non-blank URL means binding is needed. Otherwise an
                        // account is applied: a non-null account with a blank URL is applied as
                        // received, and storage is read only when the body has no account.
                        if (account == null || !CommonUtils2.isNotBlank(account.getUrl())) {
                            //没有传下来账号信息, 就取原有登录保存的账号信息
                            if (account == null) {
                                account = AccountStorage.getAccount(AppLifecycleManager.getInstance().getApplication());
                            }
                            if (account != null) {
                                dispatcher.updateAccount(account);
                            } else {
                                String errMessageBind = loginResult.getErrorMsg();
                                // An empty server message is replaced by the generic login error
                                // text followed by the code, for example "(-5)".
                                if (CommonUtils2.isEmpty(errMessageBind)) {
                                    errMessageBind = context.getString(R.string.study_account_login_error);
                                    errMessageBind = errMessageBind + "(" + errCode + ")";
                                }
                                dispatcher.handleUnknownError(errMessageBind, showError);
                            }
                        } else {
                            dispatcher.openBindPage(null, account.getUrl());
                            // After the URL is forwarded, resetSession also clears the
                            // AccountManager state through the dispatcher.
                            dispatcher.resetSession();
                        }
                        break;
                    case 2000: {
                        String errMessageIgnore = loginResult.getErrorMsg();
                        if (CommonUtils2.isEmpty(errMessageIgnore)) {
                            errMessageIgnore = context.getString(R.string.study_account_login_error);
                            errMessageIgnore = errMessageIgnore + "(" + errCode + ")";
                        }
                        // Always passes true, whatever showError holds.
                        dispatcher.tryRecover(errMessageIgnore, true);
                    }
                    break;
                    default: {
                        String errMessage = loginResult.getErrorMsg();
                        Account storedAccount = AccountStorage.getAccount(AppLifecycleManager.getInstance().getApplication());
                        // Without a stored account the code becomes an error. For example, code 17
                        // with an empty message gives the login error text followed by "(17)".
                        if (storedAccount == null) {
                            if (CommonUtils2.isEmpty(errMessage)) {
                                errMessage = context.getString(R.string.study_account_login_error);
                                errMessage = errMessage + "(" + errCode + ")";
                            }
                            dispatcher.handleUnknownError(errMessage, showError);
                        } else {
                            // With a stored account the login still proceeds, and a non-blank
                            // server message is only shown as a note.
                            dispatcher.updateAccount(storedAccount);
                            if (CommonUtils2.isNotBlank(errMessage)) {
                                dispatcher.showMessage(errMessage);
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any throw above ends here, including one from a null loginResult. The error text on
            // this path carries [0301].
            Account account = AccountStorage.getAccount(AppLifecycleManager.getInstance().getApplication());
            if (account == null) {
                String errMessage = "[0301]" + context.getString(R.string.study_account_login_error);
                dispatcher.handleUnknownError(errMessage, showError);
            } else {
                dispatcher.updateAccount(account);
            }
        }
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    @Override
    public void onFailure(Throwable t) {
        // A network or HTTP failure also falls back to the stored account before ErrorMessages'
        // text is reported.
        Account account = AccountStorage.getAccount(AppLifecycleManager.getInstance().getApplication());
        if (account == null) {
            String errMessage = ErrorMessages.getMessage(t);
            dispatcher.handleUnknownError(errMessage, showError);
        } else {
            dispatcher.updateAccount(account);
        }
    }
}
