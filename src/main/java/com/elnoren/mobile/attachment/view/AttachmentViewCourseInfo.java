/*
 * Renders a course attachment as a rounded cover image, a creator line and an optional remove
 * button. The constructors inflate the layout into this view and cache its children.
 * bindAttachment reads the course data from the attachment, fills the views, sets the remove
 * button from status, adjusts the right margin and installs the whole-view click handler. A null
 * attachment or missing course data resets the view instead.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;

/**
 * 功能： 用在“添加课程”附件的样式
 */
public class AttachmentViewCourseInfo extends AttachmentView {
    public LinearLayout courseInfoLayout;
    public RoundedImageView iconView;
    public TextView nameView;//不显示
    public TextView tagView;//占位，不显示
    public TextView creatorView;
    public ImageView removeButton;

    public AttachmentViewCourseInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_course_info, this, true);
        courseInfoLayout = findViewById(R.id.course_info);
        iconView = findViewById(R.id.iv_course_icon);
        nameView = findViewById(R.id.tvClassName);
        tagView = findViewById(R.id.tv_tag);
        creatorView = findViewById(R.id.tv_course_creator);
        removeButton = findViewById(R.id.iv_remove);

    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    @Override
    public void bindAttachment() {

        if (attachment == null || attachment.getAtt_lesson() == null) {
            reset();
            return;
        }

        //填充课程相关内容
        Att_CourseInfo courseInfo = attachment.getAtt_lesson();
        String title = courseInfo.getName();
        String logoUrl = courseInfo.getImageurl();
        String creator = courseInfo.getUname();

        // The cover is always made visible and handed to the loader with the default image
        // resource, using the URL as given with no blank check.
        iconView.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(getContext(), logoUrl, iconView,
                R.drawable.lib_attachment_icon_default_image);

        // Both branches leave the name view hidden; a non-blank title is still written into it,
        // and getAttTitleView returns this same view.
        if (CommonUtils2.isBlank(title)) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setText(title);
            nameView.setVisibility(View.GONE);
        }
        // A blank creator hides the creator line; a later bind with a creator shows it again.
        if (CommonUtils2.isBlank(creator)) {
            creatorView.setVisibility(View.GONE);
        } else {
            creatorView.setText(creator);
            creatorView.setVisibility(View.VISIBLE);
        }
        // Status 1 shows the remove button and routes its clicks to notifyClickListeners; any
        // other value hides it and clears its listener so a reused view keeps no old handler.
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

        // Runs after the remove button's visibility is settled, since it is given both
        // removeButton and courseInfoLayout.
        adjustRightMargin(removeButton, courseInfoLayout);

        bindItemClick();
    }

    /**
     * Re-installed on every bind; the listener reads the attachment field when clicked and is a
     * no-op while operationCallback is null.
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
