/*
 * Builds outgoing text messages with the body 欢迎 and the init_message flag, for group or
 * one-to-one chats, and tests messages for that flag or for a chatMessageTip attribute.
 */
package com.elnoren.mobile.chat.util;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class WelcomeMessages {
    public final static String INIT_MESSAGE_ATTR = "init_message";

    public static EMMessage createGroupWelcome() {
        // Differs from createChatWelcome only in the chat type set below.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("欢迎"));
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute(INIT_MESSAGE_ATTR, true);
        return message;
    }

    public static EMMessage createChatWelcome() {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("欢迎"));
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute(INIT_MESSAGE_ATTR, true);
        return message;
    }

    /**
     * A missing attribute or a null message reads as false.
     */
    public static boolean isInitMessage(EMMessage emMessage) {
        if (emMessage == null) {
            return false;
        }
        return emMessage.getBooleanAttribute(INIT_MESSAGE_ATTR, false);
    }

    /**
     * True only when chatMessageTip holds a non-empty string.
     */
    public static boolean hasChatTip(EMMessage emMessage){
        if (emMessage == null) {
            return false;
        }
        String chatTip = emMessage.getStringAttribute("chatMessageTip", null);
        return !TextUtils.isEmpty(chatTip);
    }
}
