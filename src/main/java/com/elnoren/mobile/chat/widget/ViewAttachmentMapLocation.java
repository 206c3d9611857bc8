package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.group.widget.ViewAttachmentCard;

/**
 * A shared place: its name and address, with the place's icon.
 * A tap opens the attachment; a long press asks the long-click listener.
 */
public class ViewAttachmentMapLocation extends ViewAttachmentCard {

    public ViewAttachmentMapLocation(Context context) {
        super(context);
    }

    public ViewAttachmentMapLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment attachment) {
        AttMapLocation location = attachment.getAtt_map_location();
        if (location != null) {
            bindCard(location.getIconUrl(), R.drawable.icon_att_app_tag, location.getName(), location.getAddress());
        } else {
            bindCard(null, R.drawable.icon_att_app_tag, "", "");
        }
    }
}
