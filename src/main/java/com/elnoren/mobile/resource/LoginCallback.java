/*
 * Carries the opener, login id, owner, context and resource so that a resource needing login can
 * be opened later. When run, it switches login mode if no account is bound for loginId. Otherwise
 * it calls loginIfNotBound with a LoginRetryCallback that reopens the resource through
 * ResourceOpener.openResource.
 */
package com.elnoren.mobile.resource;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;

public class LoginCallback implements LoginAction {
    public final int loginId;
    public final LifecycleOwner owner;
    public final Context context;
    public final Resource resource;
    public final ResourceOpener opener;

    public LoginCallback(ResourceOpener opener, int loginId, LifecycleOwner owner, Context context, Resource resource) {
        this.opener = opener;
        this.loginId = loginId;
        this.owner = owner;
        this.context = context;
        this.resource = resource;
    }

    @Override
    public void run() {
        if (!AccountManager.getInstance().hasBoundAccount(loginId)) {//尚未绑定
            AccountManager.getInstance().switchLoginMode(loginId);
        } else {
            AccountManager.getInstance().loginIfNotBound(loginId, owner, new LoginRetryCallback(this));
        }
    }
}
