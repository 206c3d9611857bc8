/*
 * Logs the user out at the page's request. Once sign-out ends, it sends the user back to the main
 * screen with the login screen on top. The listener that does this is registered in the
 * constructor and tied to the activity's lifecycle, so it already exists before execute runs.
 */
package com.elnoren.mobile.webapp.jsprotocal.login;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

/**
 * 退出登陆
 *
 */
@Protocol(name = "CLIENT_LOGOUT")
public class LogoutProtocol extends BaseJsExecutor {

    public LogoutProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);

        // The activity must implement LifecycleOwner, or this cast throws.
        AccountManager.getInstance().addAccountListener((LifecycleOwner) activity,new AccountChangeAdapter() {
            // the account listeners hear the end of a sign-out as onCancel (AccountManager.notifyLogoutEnd)
            @Override
            public void onCancel() {
                Intent intent = new Intent(getActivity(), MainTabActivity.class);
                intent.putExtra("switchToMineTab", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Intent accountIntent=AccountManager.getInstance().getLoginIntent();
                // startActivities puts the login screen above MainTabActivity. The clear-top and
                // single-top flags reuse an existing main tab instance and finish what lies above
                // it, and the extra asks it to switch to the mine tab.
                getActivity().startActivities(new Intent[]{intent,accountIntent});
            }
        });
    }

    @Override
    public void execute(String value) {
        /**
         * 退出登陆，清空隐私协议的缓存记录
         */
        PrivacyPolicyHelper.clearAccepted(AppLifecycleManager.getInstance().getApplication());
        AccountManager.getInstance().logout();
    }
}
