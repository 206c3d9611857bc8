/*
 * Handles the periodic account-check broadcast. When login is disabled or the user is a guest, it
 * cancels the check alarm and stops. Otherwise it starts a check unless a login is in progress,
 * then schedules the next check.
 */
package com.elnoren.study.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.android.log.LogFacade;

public class CheckAccountStatusReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogFacade.createWriter().log( "receive check account status " + AccountManager.getInstance().isLoginDisabled());
        if(AccountManager.getInstance().isLoginDisabled()||AccountManager.getInstance().isGuest()){
            AccountCheckAlarm.cancelCheck(context);
            return;
        }
        if(!AccountManager.getInstance().isLoggingIn()){
            AccountManager.getInstance().checkAccount(false);
        }
        AccountCheckAlarm.scheduleCheck(context);
    }
}
