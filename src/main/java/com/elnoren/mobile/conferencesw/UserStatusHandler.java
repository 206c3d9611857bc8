/*
 * Calls the manager's notifyUserStatusChanged when MSG_REFRESH arrives on the looper given at
 * construction; ConferenceUserManager.refreshDelayed schedules these messages, and other codes are
 * ignored.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UserStatusHandler extends Handler {
    final ConferenceUserManager manager;

    public UserStatusHandler(ConferenceUserManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ConferenceUserManager.MSG_REFRESH) {
            manager.notifyUserStatusChanged();
        }
    }
}
