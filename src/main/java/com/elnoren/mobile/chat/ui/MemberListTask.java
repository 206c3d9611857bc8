/*
 * Background job that reruns loadMemberList with the loader's context and group; the unknown uids
 * it returns are dropped, so no further fetch follows.
 */
package com.elnoren.mobile.chat.ui;

import task.BackgroundWork;

public class MemberListTask implements BackgroundWork<Void> {
    public final MemberListObserver observer;

    public MemberListTask(MemberListObserver observer) {
        this.observer = observer;
    }

    @Override
    public Void doInBackground() {
        GroupMemberLoader memberLoader = observer.loader;
        ChatFooterFragment chatFooterFragment = memberLoader.fragment;
        chatFooterFragment.loadMemberList(memberLoader.context, memberLoader.group);
        return null;
    }
}
