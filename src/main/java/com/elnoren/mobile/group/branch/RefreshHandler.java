/*
 * Refreshes the given fragment's adapter, if it has one, when a message whose what equals
 * MSG_REFRESH arrives; it ignores all other messages and runs on the constructing thread's looper.
 */
package com.elnoren.mobile.group.branch;

import android.os.Handler;
import android.os.Message;

public class RefreshHandler extends Handler {
    final TopicDraftListFragment fragment;

    public RefreshHandler(final TopicDraftListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == TopicDraftListFragment.MSG_REFRESH) {
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
