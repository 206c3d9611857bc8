/*
 * Wraps either a chat conversation or a notice as one list item and orders items newest first by a
 * single sort time.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.notify.NoticeInfo;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class ChatListItem implements Comparable<ChatListItem> {
    public EMConversation conversation;
    public NoticeInfo notice;

    public ChatListItem(EMConversation conversation) {
        this.conversation = conversation;
    }

    public ChatListItem(NoticeInfo notice) {
        this.notice = notice;
    }

    /**
     * Takes the last message's time for a conversation, which wins if both fields are set, or the
     * notice's insert time; an empty conversation or two null fields give 0, so such items sort
     * last.
     */
    public long getSortTime() {
        if (conversation != null) {
            EMMessage message = conversation.getLastMessage();
            return message != null ? message.getMsgTime() : 0L;
        } else if (notice != null) {
            return notice.getInsertTime();
        }
        return 0L;
    }

    /**
     * Descending order: times 2000 and 1000 give -1, so the 2000 item comes first; equal times
     * give 0.
     */
    @Override
    public int compareTo(ChatListItem another) {
        long time0 = getSortTime();
        long time1 = another.getSortTime();
        if (time0 == time1) {
            return 0;
        }
        return time0 > time1 ? -1 : 1;
    }
}
