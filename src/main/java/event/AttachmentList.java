/*
 * Wraps one attachment list in a single object for passing along.
 */
package event;

import com.elnoren.mobile.attachment.Attachment;
import java.util.List;

/** Attachments to send into the open chat. */
public class AttachmentList {
    private final List<Attachment> attachments;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through
     * getAttachments.
     */
    public AttachmentList(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
