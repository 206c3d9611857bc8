/*
 * Routes account events to two handlers held by AccountManager. The login callback is asked first,
 * and the navigator is asked only when the callback is missing or returns false. The three error
 * paths first reset AccountManager state (the logging-in flag, the callback and open dialogs) and
 * only then delegate. Saving or updating an account goes straight to AccountManager's success
 * methods.
 */
package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

public class AccountDispatcher implements AccountHandler {
    @Override
    public void showMessage(String message) {
        AccountBridge bridge = AccountManager.getInstance().getNavigator();
        if (bridge != null) {
            bridge.showMessage(message);
        }
    }

    @Override
    public boolean isLoginRequired() {
        // A true from the login callback settles the question. A false falls through to the
        // navigator's answer.
        AccountHandler callback = AccountManager.getInstance().getLoginCallback();
        if (callback != null) {
            boolean ret = callback.isLoginRequired();
            if (ret) {
                return true;
            }
        }
        callback = AccountManager.getInstance().getNavigator();
        if (callback != null) {
            return callback.isLoginRequired();
        }
        // If neither handler is present, login counts as required.
        return true;
    }

    @Override
    public boolean tryRecover(String message, boolean showError) {
        // The reset runs before delegation, so the handlers run with the logging-in flag already
        // off and the dialogs already dismissed.
        AccountManager.getInstance().setLoggingIn(false);
        AccountManager.getInstance().clearCallback();
        AccountManager.getInstance().dismissAllDialogs();
        AccountHandler callback = AccountManager.getInstance().getLoginCallback();
        if (callback != null) {
            boolean ret = callback.tryRecover(message, showError);
            if (ret) {
                return true;
            }
        }
        callback = AccountManager.getInstance().getNavigator();
        if (callback != null) {
            return callback.tryRecover(message, showError);
        }
        // Returns false when no handler took the failure.
        return false;
    }

    @Override
    public boolean resetSession() {
        AccountManager.getInstance().setLoggingIn(false);
        AccountManager.getInstance().clearCallback();
        AccountManager.getInstance().dismissAllDialogs();
        AccountHandler callback = AccountManager.getInstance().getLoginCallback();
        if (callback != null) {
            boolean ret = callback.resetSession();
            if (ret) {
                return true;
            }
        }
        callback = AccountManager.getInstance().getNavigator();
        if (callback != null) {
            return callback.resetSession();
        }

        return false;
    }

    @Override
    public boolean handleUnknownError(String errMessage, boolean showError) {
        AccountManager.getInstance().setLoggingIn(false);
        AccountManager.getInstance().clearCallback();
        AccountManager.getInstance().dismissAllDialogs();
        AccountHandler callback = AccountManager.getInstance().getLoginCallback();
        if (callback != null) {
            boolean ret = callback.handleUnknownError(errMessage, showError);
            if (ret) {
                return true;
            }
        }
        callback = AccountManager.getInstance().getNavigator();
        if (callback != null) {
            return callback.handleUnknownError(errMessage, showError);
        }
        return false;
    }

    /**
     * phone and phoneUrl go unchanged to the navigator's saveCredentials. Without a navigator,
     * nothing happens.
     */
    public void openBindPage(final String phone, final String phoneUrl) {
        AccountBridge bridge = AccountManager.getInstance().getNavigator();
        if (bridge != null) {
            bridge.saveCredentials(phone, phoneUrl);
        }
    }

    /**
     * A new login goes through AccountManager.onLoginSuccess.
     */
    public void saveAccount(Account account) {
        //保存
        AccountManager.getInstance().onLoginSuccess(account);
    }

    /**
     * Goes through onLoginSuccessWithClient instead. The login callbacks choose between
     * saveAccount and updateAccount.
     */
    public void updateAccount(Account account) {
        //更新
        AccountManager.getInstance().onLoginSuccessWithClient(account);
    }

}
