/*
 * Interface a host implements to react to an action on an attachment, given its position among
 * totalCount items.
 */
package app.callbacks;

import com.elnoren.mobile.attachment.Attachment;

public interface AttachmentActionListener {

    void onAttachmentAction(int type, Attachment attachment, boolean canBeShared,
            int position, int totalCount);
}
