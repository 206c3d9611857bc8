package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.group.ViewAttachment;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import attachment2.AttachmentOpener;

/**
 * A live broadcast attachment: a chat course of type 4 (its title and subtitle) or a mission of atype
 * 17 (its title and content), with the live logo.
 * A tap opens the attachment; a long press asks the long-click listener.
 */
public class ViewAttachmentLive extends ViewAttachment {

    public Context context;
    public View rlcontainer;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    /** The card's "see details" row; hidden where the card only previews the live (the forward editor). */
    public View seeDetails;

    public ViewAttachmentLive(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public View getRlcontainer() {
        return rlcontainer;
    }

    public final void initView(Context context) {
        this.context = context;
        containerView = LayoutInflater.from(context).inflate(R.layout.view_attachment_card, null);
        addView(containerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rlcontainer = containerView.findViewById(R.id.rlcontainer);
        iconView = containerView.findViewById(R.id.iv_card_icon);
        titleView = containerView.findViewById(R.id.tv_card_title);
        subtitleView = containerView.findViewById(R.id.tv_card_subtitle);
        seeDetails = containerView.findViewById(R.id.llSeeDetails);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean isUrlClick) {
        AttChatCourse course = attachment.getAtt_chat_course();
        AttMission mission = attachment.getAtt_mission();
        if (course != null) {
            bindCard(course.getLogo(), R.drawable.icon_att_app_tag, course.getTitle(), course.getSubTitle());
        } else if (mission != null) {
            bindCard(mission.getAlogo(), R.drawable.icon_att_app_tag, mission.getTitle(), mission.getContent());
        } else {
            bindCard(null, R.drawable.icon_att_app_tag, "", "");
        }
        rlcontainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentOpener.openAttachment(context, attachment);
            }
        });
        rlcontainer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onContentLongClick();
                }
                return true;
            }
        });
    }

    public final void bindCard(String icon, int defaultIcon, String title, String subtitle) {
        if (StringUtils3.isBlank(icon)) {
            iconView.setImageResource(defaultIcon);
        } else {
            ImageLoader2.loadImage(context, icon, iconView, defaultIcon);
        }
        titleView.setText(title == null ? "" : title);
        subtitleView.setText(subtitle == null ? "" : subtitle);
        subtitleView.setVisibility(StringUtils3.isBlank(subtitle) ? View.GONE : View.VISIBLE);
    }
}
