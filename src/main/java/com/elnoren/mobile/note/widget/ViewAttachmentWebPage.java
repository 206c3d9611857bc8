package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.group.widget.ViewAttachmentCard;

/**
 * A web page attachment: its title and address, with its logo.
 * A tap opens the attachment; a long press asks the long-click listener.
 */
public class ViewAttachmentWebPage extends ViewAttachmentCard {

    public ViewAttachmentWebPage(Context context) {
        super(context);
    }

    public ViewAttachmentWebPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment attachment) {
        AttWebPage page = attachment.getAtt_web();
        if (page != null) {
            bindCard(page.getLogo(), R.drawable.icon_att_weburl, page.getTitle(), page.getUrl());
        } else {
            bindCard(null, R.drawable.icon_att_weburl, "", "");
        }
    }
}
