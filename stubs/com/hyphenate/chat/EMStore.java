// Part of the Easemob IM stand-in (com.hyphenate): the in-process store behind it. Conversations are kept per
// account, so a message sent by one account lands in the other account's conversation; groups and chat rooms
// with their members are kept once.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EMStore {
    private static final Map<String, Map<String, EMConversation>> CONVERSATIONS = new HashMap<>();
    static final Map<String, EMGroup> GROUPS = new LinkedHashMap<>();
    static final Map<String, EMChatRoom> ROOMS = new LinkedHashMap<>();

    private EMStore() {
    }

    static synchronized Map<String, EMConversation> conversationsOf(String account) {
        String key = account == null ? "" : account;
        Map<String, EMConversation> m = CONVERSATIONS.get(key);
        if (m == null) {
            m = new LinkedHashMap<>();
            CONVERSATIONS.put(key, m);
        }
        return m;
    }

    static synchronized EMConversation conversation(String account, String id,
                                                    EMConversation.EMConversationType type, boolean create) {
        if (id == null) {
            return null;
        }
        Map<String, EMConversation> m = conversationsOf(account);
        EMConversation c = m.get(id);
        if (c == null && create) {
            c = new EMConversation(id, type == null ? EMConversation.EMConversationType.Chat : type);
            m.put(id, c);
        }
        return c;
    }

    static synchronized EMMessage findMessage(String account, String msgId) {
        for (EMConversation c : conversationsOf(account).values()) {
            EMMessage m = c.find(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** The accounts a message is delivered to, besides its sender. */
    static synchronized List<String> receivers(EMMessage message) {
        List<String> out = new ArrayList<>();
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EMGroup g = GROUPS.get(message.getTo());
            if (g != null) {
                out.addAll(g.getMembers());
            }
        } else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
            EMChatRoom r = ROOMS.get(message.getTo());
            if (r != null) {
                out.addAll(r.getMemberList());
            }
        } else if (message.getTo() != null) {
            out.add(message.getTo());
        }
        out.remove(message.getFrom());
        return out;
    }
}
