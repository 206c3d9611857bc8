// Stand-in for the vendor's own IM SDK (com.ndk.cxim): one message (sender, receiver, bodies, attributes).
package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CXIMMessage {
    private String messageId;
    private final String messageLocalId = UUID.randomUUID().toString();
    private String sendUid;
    private String recvUid;
    private long messageTimestamp = System.currentTimeMillis();
    private CXIMDefines.CXIMConversationType conversationType = CXIMDefines.CXIMConversationType.CT_SINGLE;
    private CXIMDefines.CXMessagetype messageType = CXIMDefines.CXMessagetype.MT_Chat;
    private final List<CXIMMessageBody> bodies = new ArrayList<>();
    private final Map<String, Object> attributes = new HashMap<>();

    /** Id given by the server when sent; ids grow with each message. */
    public String getMessageId() {
        return messageId;
    }

    void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageLocalId() {
        return messageLocalId;
    }

    public String getSendUid() {
        return sendUid;
    }

    void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public String getRecvUid() {
        return recvUid;
    }

    public void setRecvUid(String recvUid) {
        this.recvUid = recvUid;
    }

    /** The other side: the room or receiver for a sent message. */
    public String getConversationChatter() {
        return recvUid;
    }

    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    void setMessageTimestamp(long messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    public CXIMDefines.CXIMConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(CXIMDefines.CXIMConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public CXIMDefines.CXMessagetype getMessageType() {
        return messageType;
    }

    public void setMessageType(CXIMDefines.CXMessagetype messageType) {
        this.messageType = messageType;
    }

    public void addBody(CXIMMessageBody body) {
        bodies.add(body);
    }

    public CXIMMessageBody[] getMessageBodys() {
        return bodies.toArray(new CXIMMessageBody[0]);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, long value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, double value) {
        attributes.put(key, value);
    }

    private Object attr(String key) throws CXIMException {
        Object v = attributes.get(key);
        if (v == null) {
            throw new CXIMException("attribute " + key + " not found");
        }
        return v;
    }

    public String getStringAttribute(String key) throws CXIMException {
        return String.valueOf(attr(key));
    }

    public boolean getBooleanAttribute(String key) throws CXIMException {
        Object v = attr(key);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
    }
}
