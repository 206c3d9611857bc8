// Stand-in for the Easemob IM SDK (com.hyphenate): one conversation of the signed-in account (with a person,
// a group or a chat room), holding its messages in time order in the local store.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk
    }

    public enum EMSearchDirection {
        UP, DOWN
    }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private String extField = "";

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public static EMConversationType msgType2ConversationType(String msgId, EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversationType.GroupChat;
        }
        if (chatType == EMMessage.ChatType.ChatRoom) {
            return EMConversationType.ChatRoom;
        }
        return EMConversationType.Chat;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat || type == EMConversationType.ChatRoom;
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) {
            if (m.isUnread()) {
                n++;
            }
        }
        return n;
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Gives every stored message in this stub, unlike the Easemob SDK, which gives only those
     * loaded into memory so far.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) {
            m.setUnread(false);
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage m = find(msgId);
        if (m != null) {
            m.setUnread(false);
        }
    }

    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        EMMessage m = find(msgId);
        if (m != null && markAsRead) {
            m.setUnread(false);
        }
        return m;
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    public synchronized void removeMessage(String msgId) {
        Iterator<EMMessage> it = messages.iterator();
        while (it.hasNext()) {
            if (it.next().getMsgId().equals(msgId)) {
                it.remove();
            }
        }
    }

    public synchronized void clearAllMessages() {
        messages.clear();
    }

    /**
     * Same as clearAllMessages here, unlike the Easemob SDK, where clear only empties the memory
     * cache and keeps the stored messages.
     */
    public synchronized void clear() {
        messages.clear();
    }

    /** Adds a message at its place in time order, replacing one with the same id. */
    public synchronized void insertMessage(EMMessage message) {
        removeMessage(message.getMsgId());
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }

    public synchronized void appendMessage(EMMessage message) {
        removeMessage(message.getMsgId());
        messages.add(message);
    }

    public synchronized boolean updateMessage(EMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(message.getMsgId())) {
                messages.set(i, message);
                return true;
            }
        }
        return false;
    }

    /** The pageSize messages just before startMsgId (or the newest ones when it is null), in time order. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null) {
            EMMessage start = find(startMsgId);
            end = start == null ? 0 : messages.indexOf(start);
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    public List<EMMessage> searchMsgFromDB(long timeStamp, int maxCount, EMSearchDirection direction) {
        return search(null, null, timeStamp, maxCount, null, direction);
    }

    public List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                           EMSearchDirection direction) {
        return search(null, keywords, timeStamp, maxCount, from, direction);
    }

    public List<EMMessage> searchMsgFromDB(EMMessage.Type type, long timeStamp, int maxCount, String from,
                                           EMSearchDirection direction) {
        return search(type, null, timeStamp, maxCount, from, direction);
    }

    /**
     * UP: the newest maxCount matches sent before timeStamp (any time when timeStamp is -1 or 0);
     * DOWN: the oldest maxCount matches sent after it. Returned in time order.
     */
    synchronized List<EMMessage> search(EMMessage.Type type, String keywords, long timeStamp, int maxCount,
                                        String from, EMSearchDirection direction) {
        List<EMMessage> hits = new ArrayList<>();
        for (EMMessage m : messages) {
            if (matches(m, type, keywords, timeStamp, from, direction)) {
                hits.add(m);
            }
        }
        if (maxCount > 0 && hits.size() > maxCount) {
            hits = direction == EMSearchDirection.DOWN ? hits.subList(0, maxCount)
                    : hits.subList(hits.size() - maxCount, hits.size());
        }
        return new ArrayList<>(hits);
    }

    static boolean matches(EMMessage m, EMMessage.Type type, String keywords, long timeStamp, String from,
                           EMSearchDirection direction) {
        if (type != null && m.getType() != type) {
            return false;
        }
        if (from != null && !from.isEmpty() && !from.equals(m.getFrom())) {
            return false;
        }
        if (keywords != null && !keywords.isEmpty()) {
            if (!(m.getBody() instanceof EMTextMessageBody)) {
                return false;
            }
            String text = ((EMTextMessageBody) m.getBody()).getMessage();
            if (text == null || !text.contains(keywords)) {
                return false;
            }
        }
        if (timeStamp > 0) {
            if (direction == EMSearchDirection.DOWN ? m.getMsgTime() <= timeStamp : m.getMsgTime() >= timeStamp) {
                return false;
            }
        }
        return true;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }
}
