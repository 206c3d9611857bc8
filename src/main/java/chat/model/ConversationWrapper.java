/*
 * Wraps an EMConversation and caches its id, ext field, group flag and last message on first read.
 * A cached value is never fetched again, except that lastMessage is retried while it is still
 * null. getConversationId, getExtField and isGroup call the conversation directly, so they need it
 * to be non-null.
 */
package chat.model;

import com.elnoren.mobile.chat.bean.EmMessage;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class ConversationWrapper {

    public EMConversation conversation;

    /* for cache */
    public String conversationId;
    public String extField;
    /**
     * Boxed so that null can mean the flag has not been read yet.
     */
    public Boolean isGroupCache;

    public EmMessage lastMessage;


    public ConversationWrapper(EMConversation conversation) {
        this.conversation = conversation;
    }

    public String getConversationId() {
        if (conversationId == null) {
            conversationId = conversation.conversationId();
        }
        return conversationId;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public String getExtField() {
        if (extField == null) {
            extField = conversation.getExtField();
        }
        return extField;
    }

    /**
     * Once it is set, later messages in the conversation are not picked up by this wrapper.
     */
    public EmMessage getLastMessage() {
        if (lastMessage == null && conversation != null) {
            EMMessage m = conversation.getLastMessage();
            if (m != null) {
                lastMessage = new EmMessage(m);
            }
        }
        return lastMessage;
    }

    public EMMessage getLastEMMessage() {
        EmMessage lastMessage = getLastMessage();
        if (lastMessage != null) {
            return lastMessage.getEMMessage();
        }
        return null;
    }

    /**
     * Not cached, so it is read from the conversation on each call.
     */
    public int getUnreadCount() {
        return conversation == null ? 0 : conversation.getUnreadMsgCount();
    }

    public boolean isGroup() {
        if (isGroupCache == null) {
            isGroupCache = conversation.isGroup();
        }
        return isGroupCache;
    }

    /**
     * Writes both the cache and the conversation so later reads agree.
     */
    public void setExtField(String ext) {
        this.extField = ext;
        this.conversation.setExtField(ext);
    }
}
