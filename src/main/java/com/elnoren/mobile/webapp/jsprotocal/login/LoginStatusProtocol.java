/*
 * Answers a page's login-status request by echoing its JSON with a "status" field added, set to 1
 * when the requested account type is logged in and 0 otherwise. LoginProtocol reuses
 * reportLoginStatus for its replies.
 */
package com.elnoren.mobile.webapp.jsprotocal.login;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import app.util4.CommonUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_LOGIN_STATUS")
public class LoginStatusProtocol extends BaseJsExecutor {

    public LoginStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        reportLoginStatus(value);
    }

    public void reportLoginStatus(String value) {
        if (TextUtils.isEmpty(value)) return;
        // No callback is sent once the fragment is gone or detached.
        if (getFragment() == null || !getFragment().isAdded()) return;
        try {
            JSONObject valueObj = new JSONObject(value);
            String accountKey = valueObj.optString("accountKey");
            int accountType = valueObj.optInt("loginId");
            // Status is 1 only when the user is not a guest and the account type is both bound and
            // login-bound. The type comes from accountKey when given, otherwise from loginId,
            // which is 0 if missing. Example: {"loginId":2} from a guest is answered as
            // {"loginId":2,"status":0}.
            boolean isLogin = !AccountManager.getInstance().isGuest();
            if (isLogin) {
                if (CommonUtils2.isNotBlank(accountKey)) {
                    // 未传入accountKey时使用loginId
                    accountType = AccountManager.getInstance().getAccountTypeId(accountKey);
                }
                isLogin = AccountManager.getInstance().hasBoundAccount(accountType);
                if (isLogin) {
                    isLogin = AccountManager.getInstance().hasLoginBinding(accountType);
                }
            }
            int loginStatus = isLogin ? 1 : 0;
            valueObj.put("status", loginStatus);
            triggerCallback(valueObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
