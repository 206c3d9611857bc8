/*
 * Keeps one process-wide AttachmentsSelectedListener that receives both a picture list and an
 * attachment list. getInstance creates the shared manager lazily, and setListener replaces any
 * earlier listener, so only the most recently set one is reachable.
 */
package com.elnoren.libhtmleditor.manager;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;

import java.util.ArrayList;

public class AttachmentSelectionManager {
    public static AttachmentSelectionManager instance;


    public static AttachmentSelectionManager getInstance() {
        if (instance == null) {
            instance = new AttachmentSelectionManager();
        }
        return instance;
    }

    public static interface AttachmentsSelectedListener {
        public void onAttachmentsSelected(ArrayList<ForwardPictureInfo> pictureInfos, ArrayList<Attachment> attachments);
    }

    /**
     * Null until setListener is called; callers must check it before invoking it.
     */
    public AttachmentsSelectedListener listener;

    public AttachmentsSelectedListener getListener() {
        return listener;
    }

    public void setListener(AttachmentsSelectedListener listener) {
        this.listener = listener;
    }
}
