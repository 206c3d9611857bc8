/*
 * Runs a main-thread polling loop that turns bursts of member-list changes into at most one reload
 * per tick. The adapter bumps its changeCount on each change and posts MSG_REFRESH. Each tick
 * clears the count and reloads the list for the adapter's current tab.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.elnoren.android.log.LogFacade;

public class MemberRefreshHandler extends Handler {
    final OnlineCourseMemberAdapter adapter;

    public MemberRefreshHandler(final OnlineCourseMemberAdapter adapter, Looper mainLooper) {
        super(mainLooper);
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        if (msg.what == OnlineCourseMemberAdapter.MSG_REFRESH) {
            //刷新
            if (adapter.changeCount > 0) {
                adapter.changeCount = 0;
                LogFacade.createWriter().i(adapter.tag, "-----handleMessage----");
                // Tabs 1 to 3 return here, so no next tick is scheduled. Only the attendee branch
                // and idle ticks reach the 1000 ms repost below.
                if (adapter.tab == 2) {
                    adapter.loadContactMembers(true);
                    return;
                } else if (adapter.tab == 1) {
                    adapter.loadLessonMembers(true);
                    return;
                } else if (adapter.tab == 3) {
                    adapter.loadSpectatorMembers(true);
                    return;
                } else {
                    adapter.loadAttendeeMembers();
                }
            }
        }
        sendEmptyMessageDelayed(OnlineCourseMemberAdapter.MSG_REFRESH, 1000);
    }
}
