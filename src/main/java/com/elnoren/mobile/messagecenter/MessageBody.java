package com.elnoren.mobile.messagecenter;

import java.io.Serializable;

/**
 * The stored body of a message (msgId), with its category and type; for type light-app the body is the app json.
 */
public class MessageBody implements Serializable {
    private String msgId;
    private int cateId;
    private int typeId;
    private String body;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
