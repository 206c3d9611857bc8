/*
 * Opens the app's LoginActivity when the page asks to log in with another account. If
 * AccountManager reports login as disabled, a toast is shown instead.
 */
package com.elnoren.mobile.webapp.jsprotocal.login;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

/**
 * 使用其它账户登陆
 *
 */
@Protocol(name = "CLIENT_OTHERS_LOGIN")
public class OtherLoginProtocol extends BaseJsExecutor {

    public OtherLoginProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        if (AccountManager.getInstance().isLoginDisabled()) {
            CxToast.makeText(getActivity(), "你当前已经登陆").show();
            return;
        }
        startOtherLoginActivity();
    }

    /**
     * Starts LoginActivity with no extras and no result expected, so nothing is reported back to
     * the page.
     */
    public final void startOtherLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }
}
