package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.group.widget.ViewAttachmentCard;

/**
 * A voice attachment: its title, with its length in seconds.
 * A tap opens the attachment; a long press asks the long-click listener.
 */
public class ViewAttachmentVoice extends ViewAttachmentCard {

    public ViewAttachmentVoice(Context context) {
        super(context);
    }

    public ViewAttachmentVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment attachment) {
        AttVoice voice = attachment.getAtt_voice();
        if (voice != null) {
            String length = voice.getVoiceLength() > 0 ? voice.getVoiceLength() + "\"" : "";
            bindCard(null, R.drawable.icon_att_app_tag, voice.getFileTitle(), length);
        } else {
            bindCard(null, R.drawable.icon_att_app_tag, "", "");
        }
    }
}
