/*
 * Carries the opener, login id, owner, context, resource and chat course info needed to open a
 * course resource from chat after a login check. When run, it switches login mode if no account is
 * bound for loginId; otherwise it calls loginIfNotBound.
 */
package com.elnoren.mobile.resource;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;

public class ChatLoginCallback implements LoginAction {
    public final int loginId;
    public final LifecycleOwner owner;
    public final Context context;
    public final Resource resource;
    public final ResourceOpener opener;
    public final ChatCourseInfo chatCourseInfo;

    public ChatLoginCallback(ResourceOpener opener, int loginId, LifecycleOwner owner, Context context, Resource resource, ChatCourseInfo chatCourseInfo) {
        this.opener = opener;
        this.loginId = loginId;
        this.owner = owner;
        this.context = context;
        this.resource = resource;
        this.chatCourseInfo = chatCourseInfo;
    }

    @Override
    public void run() {
        if (!AccountManager.getInstance().hasBoundAccount(loginId)) {//尚未绑定
            AccountManager.getInstance().switchLoginMode(loginId);
        } else {
            // The retry callback reads this object's public fields back and reopens the resource
            // through openResourceWithChat, which leads to openCourseResource.
            AccountManager.getInstance().loginIfNotBound(loginId, owner, new ChatLoginRetryCallback(this));
        }
    }
}
