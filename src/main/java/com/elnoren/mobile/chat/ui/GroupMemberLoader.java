/*
 * Background job started by ChatFooterFragment.setGroup. It stores the group's avatar uid list on
 * the fragment and rebuilds the member list from local contacts. It then loads the uids the local
 * store lacks, and MemberListObserver rebuilds the list again once they arrive.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;

import com.elnoren.mobile.chat.manager.ChatManager;
import com.hyphenate.chat.EMGroup;

import java.util.List;

import com.elnoren.study.contacts.manager.UserInfoLoadManager;

import task.BackgroundWork;

public class GroupMemberLoader implements BackgroundWork<Void> {
    public final EMGroup group;
    public final Context context;
    public final ChatFooterFragment fragment;

    public GroupMemberLoader(ChatFooterFragment fragment, Context context, EMGroup group) {
        this.fragment = fragment;
        this.context = context;
        this.group = group;
    }

    @Override
    public Void doInBackground() {
        fragment.groupMemberUids = ChatManager.getInstance(context).getGroupAvatarList(group, null);
        List<String> unknownUids = fragment.loadMemberList(context, group);
        UserInfoLoadManager
                .getInstance(context)
                .loadPersonsByUids(ChatFooterFragment.TAG, unknownUids)
                .observeForever(new MemberListObserver(this));
        return null;
    }
}
