/*
 * Row model for a list of image and video search results: each row is either a label or a media
 * item, as set by itemType, and can hold the SDK message, an image and a video attachment. Rows
 * sort by msgTime, newest first.
 */
package com.elnoren.mobile.chat.bean;

import androidx.annotation.NonNull;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.hyphenate.chat.EMMessage;

/**
 * 图片和视频搜索bean
 */
public class ChatRecordSearchByPicItemBean implements Comparable<ChatRecordSearchByPicItemBean>{
    public long msgTime; //时间戳
    public ItemType itemType; //判断是标签还是图片
    public String label; //标签
    public EMMessage message;
    public TopicImage image; //图片
    public Attachment attachment; //视频附件

    @Override
    public int compareTo(@NonNull ChatRecordSearchByPicItemBean o) {
        if (o.getMsgTime() == this.getMsgTime()) {
            return 0;
        } else if (this.getMsgTime() > o.getMsgTime()) {
            return -1;
        } else {
            return 1;
        }
    }

    public enum ItemType {TYPE_LABEL, TYPE_PIC}

    public EMMessage getMessage() {
        return message;
    }

    public TopicImage getImage() {
        return image;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getLabel() {
        return label;
    }

    public void setMessage(EMMessage emMessage) {
        this.message = emMessage;
    }

    public void setImage(TopicImage image) {
        this.image = image;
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

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment videoAttachment) {
        this.attachment = videoAttachment;
    }
}
