package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.group.widget.ViewAttachmentCard;

/**
 * A live broadcast attachment: a chat course of type 4 (its title and subtitle) or a mission of atype
 * 17 (its title and content), with the live logo.
 * A tap opens the attachment; a long press asks the long-click listener.
 */
public class ViewAttachmentLive extends ViewAttachmentCard {

    /** The card's "see details" row; hidden where the card only previews the live (the forward editor). */
    public View seeDetails;

    public ViewAttachmentLive(Context context) {
        super(context);
        seeDetails = containerView.findViewById(R.id.llSeeDetails);
    }

    public ViewAttachmentLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        seeDetails = containerView.findViewById(R.id.llSeeDetails);
    }

    @Override
    public void bindAttachment(Attachment attachment) {
        AttChatCourse course = attachment.getAtt_chat_course();
        AttMission mission = attachment.getAtt_mission();
        if (course != null) {
            bindCard(course.getLogo(), R.drawable.icon_att_app_tag, course.getTitle(), course.getSubTitle());
        } else if (mission != null) {
            bindCard(mission.getAlogo(), R.drawable.icon_att_app_tag, mission.getTitle(), mission.getContent());
        } else {
            bindCard(null, R.drawable.icon_att_app_tag, "", "");
        }
    }
}
