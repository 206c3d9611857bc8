/*
 * Renders a course discussion attachment as a logo, a title and an optional remove button inside a
 * container. The constructors inflate the layout into this view and cache its children.
 * bindAttachment reads the discussion data from the bound attachment, fills the views, sets the
 * remove button from status, and installs the whole-view click handler last. When the attachment
 * or its discussion data is null, the view is reset instead and no handler is installed.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;

import app.util4.CommonUtils2;
import app.util4.ImageLoader2;

/**
 * 用于展示课程话题的附件组件
 */
public class AttachmentViewCourseDiscuss extends AttachmentView {
    public ViewGroup containerGroup;
    public ImageView logoView;
    public TextView titleView;
    public ImageView removeButton;

    public AttachmentViewCourseDiscuss(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseDiscuss(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseDiscuss(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_course_discuss, this, true);
        containerGroup = findViewById(R.id.group);
        logoView = findViewById(R.id.iv_group_icon);
        titleView = findViewById(R.id.tv_name);
        removeButton = findViewById(R.id.iv_remove);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {

        if (attachment == null || attachment.getAtt_course_discuss() == null) {
            reset();
            return;
        }

        //填充课程话题相关内容
        AttCourseDiscuss discuss = attachment.getAtt_course_discuss();

        String logoUrl = discuss.getLogo();
        // A blank logo URL shows the bundled course topic icon; a non-blank one is loaded with
        // that same icon passed as both placeholder and error image.
        if (CommonUtils2.isBlank(logoUrl)) {
            logoView.setImageResource(R.drawable.lib_attachment_ic_course_topic);
            logoView.setBackground(null);
        } else {
            ImageLoader2.loadError(getContext(), logoUrl, logoView, R.drawable.lib_attachment_ic_course_topic, R.drawable.lib_attachment_ic_course_topic);
            // The grey background is set only on the URL branch and is cleared on the blank
            // branch, so a recycled view does not keep it.
            logoView.setBackgroundColor(Color.parseColor("#dddee0"));
            logoView.setVisibility(VISIBLE);
        }

        // A blank title falls back to the fixed label 讨论 rather than hiding the title.
        if (CommonUtils2.isBlank(discuss.getTitle())) {
            titleView.setText("讨论");
        } else {
            titleView.setText(discuss.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        // Status 1 shows the remove button and routes its clicks to notifyClickListeners; any
        // other value hides it and drops its listener, so a recycled view keeps no old handler.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClickListeners();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }

        adjustRightMargin(removeButton, containerGroup);

        bindItemClick();
    }

    /**
     * A fresh whole-view listener is installed on each bind. It reads the attachment field at
     * click time, so it forwards whatever is bound then, and it does nothing while
     * operationCallback is null.
     */
    public final void bindItemClick() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
