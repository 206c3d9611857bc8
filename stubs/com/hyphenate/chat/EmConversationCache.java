// Stand-in for the Easemob IM SDK (com.hyphenate) as the app uses it: an id-indexed cache of one conversation's
// messages, filled from the conversation when made.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EmConversationCache {
    private final EMConversation conversation;
    private final Map<String, EMMessage> messages = new LinkedHashMap<>();

    public EmConversationCache(EMConversation conversation) {
        this.conversation = conversation;
        if (conversation != null) {
            for (EMMessage m : conversation.getAllMessages()) {
                messages.put(m.getMsgId(), m);
            }
        }
    }

    public synchronized EMMessage getMessageInCache(String msgId) {
        return messages.get(msgId);
    }

    public synchronized void removeMessageInCache(String msgId) {
        messages.remove(msgId);
    }
}
