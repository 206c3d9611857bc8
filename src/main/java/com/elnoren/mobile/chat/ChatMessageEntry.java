/*
 * Mutable holder pairing one message with its selection and check flags, an attachment, text
 * content, sender and a time value; both flags start false.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMMessage;

public class ChatMessageEntry {
    public EMMessage message;
    public boolean selected = false;
    public boolean checked = false;
    public Attachment attachment;
    public String content;
    public String sender;//消息发送者
    public long time;
}
