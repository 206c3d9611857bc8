/*
 * Clipboard item holding one attachment string; it reports TYPE_ATTACHMENT, and the no-argument
 * constructor leaves attachment null until set.
 */
package clipboard;

import clipboard.ClipContent.ClipItem;

public class AttachmentItem extends ClipItem {
    public String attachment;

    @Override
    public int getType() {
        return ClipItem.TYPE_ATTACHMENT;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public AttachmentItem() {
    }

    public AttachmentItem(String attachment) {
        this.attachment = attachment;
    }
}
