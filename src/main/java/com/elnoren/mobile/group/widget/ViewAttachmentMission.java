package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMission;

/**
 * A group task (mission) attachment: its title and content, with the task's logo.
 * A tap opens the attachment; a long press asks the long-click listener.
 */
public class ViewAttachmentMission extends ViewAttachmentCard {

    public ViewAttachmentMission(Context context) {
        super(context);
    }

    public ViewAttachmentMission(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAttachment(Attachment attachment) {
        AttMission mission = attachment.getAtt_mission();
        if (mission != null) {
            bindCard(mission.getAlogo(), R.drawable.icon_att_app_tag, mission.getTitle(), mission.getContent());
        } else {
            bindCard(null, R.drawable.icon_att_app_tag, "", "");
        }
    }
}
