/*
 * Login action that runSafely runs after a successful token join; it posts a TokenJoinRunnable to
 * the manager's handler, where the RTC join happens.
 */
package com.elnoren.mobile.conferencesw;

import com.elnoren.study.account.LoginAction;

public class TokenJoinReadyCallback implements LoginAction {
    public final TokenJoinCallback tokenCallback;

    public TokenJoinReadyCallback(final TokenJoinCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void run() {
        this.tokenCallback.manager.handler.post(new TokenJoinRunnable(this));
    }
}
