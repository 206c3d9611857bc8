// Stand-in for the Easemob IM SDK (com.hyphenate): sends messages and keeps conversations. A sent message is
// stored in the sender's conversation and a received copy in each receiver's (EMStore); listeners hear of
// messages that reach the signed-in account. Nothing leaves the process.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private String me() {
        return client.getCurrentUser();
    }

    private static EMConversation.EMConversationType typeOf(EMMessage m) {
        return EMConversation.msgType2ConversationType(m.getMsgId(), m.getChatType());
    }

    /**
     * Runs to the end and fires the callback before returning in this stub, unlike the Easemob
     * SDK, which sends on a background thread and reports back later.
     */
    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(me());
        }
        if (message.getTo() == null || message.getTo().isEmpty()) {
            message.setStatus(EMMessage.Status.FAIL);
            if (message.callback != null) {
                message.callback.onError(EMClient.ERROR_INVALID_USER, "no receiver");
            }
            return;
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (!cmd) {
            EMStore.conversation(message.getFrom(), message.getTo(), typeOf(message), true).insertMessage(message);
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        for (String receiver : EMStore.receivers(message)) {
            EMMessage copy = message.receivedCopy();
            String convId = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
            if (!cmd) {
                EMStore.conversation(receiver, convId, typeOf(message), true).insertMessage(copy);
            }
            if (receiver.equals(me())) {
                deliver(copy);
            }
        }
        if (message.callback != null) {
            message.callback.onSuccess();
        }
    }

    private void deliver(EMMessage received) {
        List<EMMessage> list = Collections.singletonList(received);
        for (EMMessageListener l : listeners) {
            if (received.getType() == EMMessage.Type.CMD) {
                l.onCmdMessageReceived(list);
            } else {
                l.onMessageReceived(list);
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public EMConversation getConversation(String id) {
        return EMStore.conversation(me(), id, null, false);
    }

    /** Made when it doesn't exist yet. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, true);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        return EMStore.conversation(me(), id, type, createIfNotExists);
    }

    public Map<String, EMConversation> getAllConversations() {
        synchronized (EMStore.class) {
            return new HashMap<>(EMStore.conversationsOf(me()));
        }
    }

    /**
     * Does nothing in this stub, unlike the Easemob SDK, which loads the stored conversations into
     * memory.
     */
    public void loadAllConversations() {
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation c;
        synchronized (EMStore.class) {
            c = EMStore.conversationsOf(me()).remove(id);
        }
        if (c != null && deleteMessages) {
            c.clearAllMessages();
        }
        return c != null;
    }

    public EMMessage getMessage(String msgId) {
        return EMStore.findMessage(me(), msgId);
    }

    public boolean updateMessage(EMMessage message) {
        EMConversation c = EMStore.conversation(me(), message.conversationId(), typeOf(message), false);
        return c != null && c.updateMessage(message);
    }

    /** Marks the message read here and acked in the sender's copy. */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        EMMessage mine = getMessage(msgId);
        if (mine != null) {
            mine.setUnread(false);
        }
        EMMessage theirs = EMStore.findMessage(to, msgId);
        if (theirs != null) {
            theirs.setAcked(true);
        }
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
        updateMessage(message);
    }

    /** Attachments are kept as local files here, so there is nothing to fetch; reports back at once. */
    public void downloadAttachment(EMMessage message) {
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            boolean present = body.getLocalUrl() != null && new java.io.File(body.getLocalUrl()).exists();
            body.setDownloadStatus(present ? EMFileMessageBody.EMDownloadStatus.SUCCESSED
                    : EMFileMessageBody.EMDownloadStatus.FAILED);
            if (message.callback != null) {
                if (present) {
                    message.callback.onSuccess();
                } else {
                    message.callback.onError(EMClient.ERROR_FILE_NOT_FOUND, "file not found");
                }
            }
        }
    }

    public List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                           EMConversation.EMSearchDirection direction) {
        List<EMMessage> hits = new ArrayList<>();
        for (EMConversation c : getAllConversations().values()) {
            hits.addAll(c.search(null, keywords, timeStamp, -1, from, direction));
        }
        Collections.sort(hits, (a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime()));
        if (maxCount > 0 && hits.size() > maxCount) {
            hits = direction == EMConversation.EMSearchDirection.DOWN ? hits.subList(0, maxCount)
                    : hits.subList(hits.size() - maxCount, hits.size());
        }
        return new ArrayList<>(hits);
    }
}
