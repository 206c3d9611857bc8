/*
 * Receives chat SDK messages through the EMMessageListener callback and passes each received
 * batch, with the fragment given at construction, to LessonBarrageFragment.addMessagesTo.
 */
package com.elnoren.mobile.conferencesw.barrage;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 弹幕信息监听
 */
public final class BarrageMessageListener implements EMMessageListener {

    public final LessonBarrageFragment fragment;

    public BarrageMessageListener(LessonBarrageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMessageReceived(List<EMMessage> list) {
        LessonBarrageFragment.addMessagesTo(fragment, list);
    }
}
