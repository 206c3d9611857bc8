/*
 * Shows one live attachment in a row. Each constructor calls initView once to inflate the
 * chat-course layout and find its child views. bindAttachment then reads the attachment held by
 * the AttachmentView base, fills logo and texts through bindTexts, and wires the taps. A course
 * wins over a mission when both are present, and with neither the whole view is hidden. Row taps
 * go to the base's operation callback, while the remove icon shows only in the removable status
 * and reports to the base's click listeners. canForward answers from the same attachment,
 * independent of binding.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.live.LiveStatus;
import com.gartetor.util.ImageLoader2;

import app.util4.CommonUtils2;

/**
 * A live broadcast attachment: a chat course of type 4 (logo, title and subtitle) or a mission of
 * atype 17 (logo, title and content). A tap goes to the operation callback, which opens the live.
 */
public class AttachmentViewLive extends AttachmentView {

    public ImageView logoView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView removeView;
    public ViewGroup container;

    public AttachmentViewLive(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this after super, so the child views exist before any bind. The ids
     * are those of the chat-course layout, whose content text field serves as the subtitle here.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_chat_course, this, true);
        logoView = (ImageView) findViewById(R.id.ivImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        subtitleView = (TextView) findViewById(R.id.tvContent);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);
    }

    /**
     * A live course may be forwarded only when its live status is known and its forward switch is on;
     * a live mission has no such switch.
     */
    public boolean canForward() {
        // A course of type 4 is judged by its live status alone. Every other non-null attachment,
        // whether a mission or a course of another type, can be forwarded, and a null attachment
        // cannot.
        AttChatCourse course = attachment == null ? null : attachment.getAtt_chat_course();
        if (course != null && course.getType() == 4) {
            // A missing status counts as not forwardable, as does any forward value other than 1.
            LiveStatus liveStatus = course.getLiveStatus(LiveStatus.class);
            return liveStatus != null && liveStatus.getForward() == 1;
        }
        return attachment != null;
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        AttChatCourse course = attachment == null ? null : attachment.getAtt_chat_course();
        AttMission mission = attachment == null ? null : attachment.getAtt_mission();
        if (course != null) {
            bindTexts(course.getLogo(), course.getTitle(), course.getSubTitle());
        } else if (mission != null) {
            bindTexts(mission.getAlogo(), mission.getTitle(), mission.getContent());
        } else {
            // Clearing the listener matters because this view may have been bound earlier to an
            // attachment that had content, and its old tap action would otherwise remain.
            setVisibility(GONE);
            setOnClickListener(null);
            return;
        }
        setVisibility(VISIBLE);
        // The listener reads the attachment field when tapped, not when bound, so it passes
        // whatever attachment is current at tap time.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
        // Visibility and listener are set on both branches, so a view rebound from the removable
        // status to another one loses its remove action.
        if (status == STATUS_REMOVABLE) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClickListeners();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        adjustRightMargin(removeView, container);
    }

    public final void bindTexts(String logo, String title, String subtitle) {
        ImageLoader2.loadImage(getContext(), logo, logoView, R.drawable.lib_attachment_icon_default_image);
        titleView.setText(title);
        // A blank title or subtitle hides its view rather than leaving an empty line; e.g. a
        // mission with no content shows only logo and title.
        titleView.setVisibility(CommonUtils2.isBlank(title) ? GONE : VISIBLE);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(CommonUtils2.isBlank(subtitle) ? GONE : VISIBLE);
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
