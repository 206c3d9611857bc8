/*
 * On the login alarm broadcast, refreshes the login status through AccountManager unless the
 * current user is a guest.
 */
package com.elnoren.study.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(AccountManager.getInstance().isGuest()){
            return;
        }
        AccountManager.getInstance().refreshLoginStatus();

    }
}
