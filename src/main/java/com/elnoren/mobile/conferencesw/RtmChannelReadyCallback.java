/*
 * Login action that runSafely runs after a successful RTM join; when run, it posts an
 * RtmChannelReadyRunnable to the manager's handler.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.study.account.LoginAction;

public class RtmChannelReadyCallback implements LoginAction {
    public final RtmChannelJoinCallback joinCallback;

    public RtmChannelReadyCallback(final RtmChannelJoinCallback joinCallback) {
        this.joinCallback = joinCallback;
    }

    @Override
    public void run() {
        this.joinCallback.manager.handler.post(new RtmChannelReadyRunnable(this));
    }
}
