/*
 * On each batch of loaded contacts, schedules MemberListTask to rebuild the fragment's member
 * list, unless the fragment's activity is destroyed. The batch itself is not read; the rebuild
 * looks everything up again.
 */
package com.elnoren.mobile.chat.ui;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ImageLoader2;

import java.util.List;

import task.JobFactory;

public class MemberListObserver implements Observer<List<ContactPersonInfo>> {
    public final GroupMemberLoader loader;

    public MemberListObserver(GroupMemberLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onChanged(@Nullable List<ContactPersonInfo> infoList) {
        if (ImageLoader2.isActivityDestroyed(loader.fragment.getContext())) return;
        JobFactory.createRetryJob()
                .submit(new MemberListTask(this))
                .execute();
    }
}
