package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.group.widget.ViewAttachmentCard;

/**
 * A video attachment (types 28 and 29): its cover and title, with its length in seconds.
 * A tap opens the attachment; a long press asks the long-click listener.
 */
public class ViewAttachmentVideo extends ViewAttachmentCard {

    public ViewAttachmentVideo(Context context) {
        super(context);
    }

    public ViewAttachmentVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment attachment) {
        AttVideo video = attachment.getAtt_video();
        if (video != null) {
            String length = video.getVideoLength() > 0 ? video.getVideoLength() + "\"" : "";
            bindCard(video.getCoverUrl(), R.drawable.icon_att_app_tag, video.getFileTitle(), length);
        } else {
            bindCard(null, R.drawable.icon_att_app_tag, "", "");
        }
    }
}
