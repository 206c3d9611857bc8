/*
 * Opens a login page given by URL for the page's third-party login request and reacts when that
 * login succeeds. execute stores retainStatus and makes sure one ThirdLoginListener exists. On
 * success, that listener reloads the web view and then either reports status 1 to the page,
 * returns to the main tab, or reopens LoginActivity. retainStatus is shared, so the latest request
 * decides which path runs.
 */
package com.elnoren.mobile.webapp.jsprotocal.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.gartetor.ui.WebClient;

import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_THIRD_LOGIN")
public class ThirdLoginProtocol extends BaseJsExecutor {

    /**
     * Each execute call sets this. A value of 1 reports success to the page, and any other value,
     * including 0 when absent, leads to navigation instead.
     */
    public int retainStatus;
    public LoginCallback loginListener;

    public ThirdLoginProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        if (TextUtils.isEmpty(value)) return;
        try {
            // One listener is created lazily and reused, so its wasLoggedOut flag reflects the
            // account state at the first request only.
            if (loginListener == null) {
                loginListener = new ThirdLoginListener();
            }
            AccountManager.getInstance().addAccountListener(getFragment(), loginListener);
            JSONObject valueObj = new JSONObject(value);
            valueObj.optString("name");
            String loginUrl = valueObj.optString("loginUrl");
            retainStatus = valueObj.optInt("retainStatus");
            AccountManager.getInstance().openLoginPageWithType(loginUrl, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class ThirdLoginListener extends AccountChangeAdapter {

        /**
         * This is true when the user was not a guest at the moment the listener was built, not at
         * the time onSuccess runs.
         */
        public final boolean wasLoggedOut = !AccountManager.getInstance().isGuest();

        @Override
        public void onSuccess() {
            // The throwing runnable lets JSONObject.put's checked JSONException leave run and
            // reach SafeRunner.runQuietly.
            SafeRunner.runQuietly(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    if (webClient != null) {
                        webClient.reload();
                        if(retainStatus == 1){
                            JSONObject retainStatusObj = new JSONObject();
                            retainStatusObj.put("status",1);
                            triggerJsBridge("CLIENT_THIRD_LOGIN", retainStatusObj.toString());
                        }else if(wasLoggedOut || AppLifecycleManager.getInstance().findActivity(LoginActivity.class)==null){
                            Intent newintent = new Intent(getActivity(), MainTabActivity.class);
                            newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(newintent);
                        }else {
                            // This branch means the user was a guest when the listener was built
                            // and a LoginActivity is still open. The relaunch is posted to run
                            // after the current callback and is skipped if the activity is
                            // finishing by then.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        LoginActivity.launch(getActivity(),1);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
