package com.elnoren.mobile.chat.manager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.EventBus;

import app.chat.event.ConversationRefreshEvent;

/**
 * Takes over what the account read on another of its devices: the messages of the conversation
 * up to the time that device read to are marked read here too.
 */
public class MsgReadSyncManager {
    private static final MsgReadSyncManager INSTANCE = new MsgReadSyncManager();

    public static MsgReadSyncManager getInstance() {
        return INSTANCE;
    }

    public void syncReadStatus(String conversationId, EMConversation.EMConversationType type, long timestamp) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, type, false);
        if (conversation == null) {
            return;
        }
        boolean changed = false;
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.isUnread() && message.getMsgTime() <= timestamp) {
                conversation.markMessageAsRead(message.getMsgId());
                changed = true;
            }
        }
        if (changed) {
            EventBus.getDefault().post(new ConversationRefreshEvent());
        }
    }
}
