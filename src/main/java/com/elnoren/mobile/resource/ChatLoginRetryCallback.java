/*
 * When run, reopens the parent's resource with its chat course info through
 * ResourceOpener.openResourceWithChat, reading every argument from the parent's public fields.
 */
package com.elnoren.mobile.resource;

import com.elnoren.study.account.LoginAction;

public class ChatLoginRetryCallback implements LoginAction {
    public final ChatLoginCallback parent;

    public ChatLoginRetryCallback(ChatLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ResourceOpener.openResourceWithChat(parent.opener, parent.context, parent.resource, parent.chatCourseInfo);
    }
}
