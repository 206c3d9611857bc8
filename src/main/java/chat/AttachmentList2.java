/*
 * Wraps a list of attachments set at construction, and its getter returns that same list
 * reference.
 */
package chat;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * 附件列表
 */
public class AttachmentList2 {
    public ArrayList<Attachment> attachments;

    public AttachmentList2(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
