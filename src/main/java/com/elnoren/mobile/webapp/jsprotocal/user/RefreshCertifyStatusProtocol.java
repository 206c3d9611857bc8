/*
 * Updates the stored account's certification status from a value sent by a web page. It then posts
 * a RefreshDataEvent carrying that status and the raw parameter string on the default EventBus.
 * The status is read from certifyStatus and applied through updateAccount, whose matcher sets it
 * on each account it is given. The event is posted afterwards whether or not parsing succeeded.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.app.Activity;

import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_REFRESH_CERTIFY_STATUS")
public class RefreshCertifyStatusProtocol extends BaseJsExecutor{

    public RefreshCertifyStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String paramJson) {
        // Stays 2 when the parameter is empty or not valid JSON; the account is then left
        // untouched, but the event still carries 2.
        int certifyStatus = 2;
        if (!StringUtils3.isEmpty(paramJson)){
            try {
                // optInt gives 0 when the key is absent, so a valid object without certifyStatus
                // writes 0 rather than the default 2.
                certifyStatus = new JSONObject(paramJson).optInt("certifyStatus");
                // The anonymous matcher can only capture an effectively final variable, hence this
                // copy.
                final int status = certifyStatus;
                AccountManager.getInstance().updateAccount(new AccountMatcher() {
                    @Override
                    public boolean matches(Account account) {
                        // The update is a side effect inside matches, done for every account
                        // passed in before true is returned.
                        account.setIsCertify(status);
                        return true;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        RefreshDataEvent event = new RefreshDataEvent(certifyStatus,paramJson);
        EventBus.getDefault().post(event);
    }
}
