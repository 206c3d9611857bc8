/*
 * Lets the page wait until the user is logged into the requested account, then answers with the
 * status built by the inherited reportLoginStatus. A request that cannot be answered yet is kept
 * in pendingValue. The listener registered in the constructor replays it on the next successful
 * login and then clears it.
 */
package com.elnoren.mobile.webapp.jsprotocal.login;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.account.LoginCallback;
import com.gartetor.ui.WebClient;

import app.util4.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_LOGIN")
public class LoginProtocol extends LoginStatusProtocol {
    public String pendingValue;

    public LoginProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // accountListener is a field initializer, which runs before this constructor body, so the
        // listener registered here is never null.
        AccountManager.getInstance().addAccountListener(getFragment(), accountListener);
    }

    @Override
    public void execute(String value) {
        loginWithAccount(value);
    }

    public LoginCallback accountListener = new AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            if (!TextUtils.isEmpty(pendingValue)) {
                reportLoginStatus(pendingValue);
                pendingValue = null;
            }
        }
    };

    public void loginWithAccount(String value) {
        if (TextUtils.isEmpty(value)) return;
        JSONObject valueObj = null;
        String accountKey = null;
        try {
            valueObj = new JSONObject(value);
            accountKey = valueObj.optString("accountKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not valid JSON leaves valueObj null, so the request is dropped without
        // touching pendingValue.
        if (valueObj == null) return;
        pendingValue = value;
        if (!AccountManager.getInstance().isGuest()) {
            if (CommonUtils2.isBlank(accountKey)) {
                reportLoginStatus(value);
                pendingValue = null;
            } else {
                int loginType = AccountManager.getInstance().getAccountTypeId(accountKey);
                // With an account key, an unbound type switches login mode, and a bound type
                // without a login binding opens its login. In both cases the value stays pending
                // for onSuccess to answer. Only a fully logged-in type is answered at once.
                if (!AccountManager.getInstance().hasBoundAccount(loginType)) {
                    AccountManager.getInstance().switchLoginMode(loginType);
                } else if (!AccountManager.getInstance().hasLoginBinding(loginType)) {
                    AccountManager.getInstance().redirectToLogin(loginType);
                } else {
                    reportLoginStatus(value);
                    pendingValue = null;
                }
            }
        } else {
            // For a guest, the login action reports the status itself, and it reloads the web
            // fragments only if the user is no longer a guest afterwards.
            AccountManager.getInstance().loginIfNeeded(getFragment(), new LoginAction() {
                @Override
                public void run() {
                    reportLoginStatus(value);
                    if (!AccountManager.getInstance().isGuest()) {
                        WebViewerUtil.getInstance().notifyFragmentsReload();
                    }
                    pendingValue = null;
                }
            });
        }
    }
}
