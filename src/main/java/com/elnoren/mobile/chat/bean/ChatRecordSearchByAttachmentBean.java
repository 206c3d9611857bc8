/*
 * Row model for a list of chat files found in a record search, where each row is either a label or
 * a file attachment, as set by itemType. Next to the attachment it keeps the SDK message, the
 * contact's info and the contact's uid. The fields are public and also have accessors. Rows sort
 * by msgTime, newest first.
 */
package com.elnoren.mobile.chat.bean;

import androidx.annotation.NonNull;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天记录文件列表bean
 */
public class ChatRecordSearchByAttachmentBean implements Comparable<ChatRecordSearchByAttachmentBean>{
    public long msgTime; //时间戳
    /**
     * Tells which content the row carries: the label for TYPE_LABEL, the attachment for
     * TYPE_ATTACHMENT.
     */
    public ItemType itemType; //判断是标签还是文件
    public String label; //标签
    public Attachment attachment; //文件
    public EMMessage message;
    public ContactPersonInfo contactInfo; //联系人信息
    public String uid; //联系人id

    @Override
    public int compareTo(@NonNull ChatRecordSearchByAttachmentBean o) {
        if (o.getMsgTime() == this.getMsgTime()) {
            return 0;
        } else if (this.getMsgTime() > o.getMsgTime()) {
            return -1;
        } else {
            return 1;
        }
    }

    public enum ItemType {TYPE_LABEL, TYPE_ATTACHMENT}

    public Attachment getAttachment() {
        return attachment;
    }

    public EMMessage getMessage() {
        return message;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setMessage(EMMessage emMessage) {
        this.message = emMessage;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getLabel() {
        return label;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public ContactPersonInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactPersonInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
