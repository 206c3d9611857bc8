// Stand-in for the vendor's own IM SDK (com.ndk.cxim): a chat room, with its members and message history.
package com.ndk.cxim.room;

import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CXIMChatRoom {
    private final String chatRoomId;
    private String chatRoomDesc;
    final Set<String> members = new LinkedHashSet<>();
    final List<CXIMMessage> messages = new ArrayList<>();

    CXIMChatRoom(String chatRoomId) {
        this.chatRoomId = chatRoomId;
        this.chatRoomDesc = chatRoomId;
    }

    public String GetChatRoomId() {
        return chatRoomId;
    }

    public String GetChatRoomDesc() {
        return chatRoomDesc;
    }

    public boolean SetChatRoomDesc(String desc) {
        this.chatRoomDesc = desc;
        return true;
    }

    public boolean deleteMessageById(String messageId) {
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMessageId().equals(messageId)) {
                    messages.remove(i);
                    return true;
                }
            }
        }
        return false;
    }
}
