/*
 * Sits between the network response handlers and the UI listener of one login attempt: the
 * handlers call it, and it forwards events to the current LoginFlowListener and hands results to
 * AccountManager. The terminal events onFinish and onFailure first reset AccountManager's
 * logging-in flag, clear its callback and dismiss its dialogs, then notify the listener and drop
 * it.
 */
package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

public class LoginFlowController implements LoginFlowListener {
    public LoginFlowListener listener;

    @Override
    public void onFinish() {
        AccountManager.getInstance().setLoggingIn(false);
        AccountManager.getInstance().clearCallback();
        AccountManager.getInstance().dismissAllDialogs();
        if (listener != null) {
            listener.onFinish();
        }
        // Because the reference is cleared after notifying, any later event from this controller
        // reaches no listener until setListener is called again.
        listener = null;
    }

    @Override
    public void onRedirect(String redirectUrl) {
        if (listener != null) {
            listener.onRedirect(redirectUrl);
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        AccountManager.getInstance().setLoggingIn(false);
        AccountManager.getInstance().clearCallback();
        AccountManager.getInstance().dismissAllDialogs();
        if (listener != null) {
            listener.onFailure(errorMsg);
        }
        listener = null;
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onBindRequired(String bindUrl, String ignoreUrl) {
        if (listener != null) {
            listener.onBindRequired(bindUrl, ignoreUrl);
        }
    }

    public void onAccountLoaded(Account account) {
        // The listener is dropped before AccountManager is told about the account, so no later
        // event from this controller reaches it.
        listener = null;
        AccountManager.getInstance().onLoginSuccessWithClient(account);
    }

    public void onPassportLoaded(PassportResult result) {
        AccountManager.getInstance().loginWithPassportResult(result);
    }

    public void redirectToUrl(String referer, String url) {
        // Credentials are saved only when AccountManager has a navigator; otherwise the call does
        // nothing.
        AccountBridge bridge = AccountManager.getInstance().getNavigator();
        if (bridge != null) {
            bridge.saveCredentials(referer, url);
        }
    }

    public void setListener(LoginFlowListener listener) {
        this.listener = listener;
    }
}
