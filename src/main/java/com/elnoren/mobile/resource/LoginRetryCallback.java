/*
 * When run, opens the parent's resource through ResourceOpener.dispatchResource, which calls
 * openResource on the parent's opener.
 */
package com.elnoren.mobile.resource;

import com.elnoren.study.account.LoginAction;

public class LoginRetryCallback implements LoginAction {
    public final LoginCallback parent;

    public LoginRetryCallback(LoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ResourceOpener.dispatchResource(parent.opener, parent.context, parent.resource);
    }
}
