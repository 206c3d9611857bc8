/*
 * Renders a course video attachment as a cover image, a title, a subtitle and an optional remove
 * button. Construction inflates the layout and points operationCallback at itemListener, which
 * forwards whole-view clicks to defaultOperationCallback when that is set. bindAttachment gets a
 * sized cover URL from getCoverUrl, fills the text views, sets the remove button from status,
 * adjusts the right margin and installs the click handler last. A null attachment or missing video
 * data resets the view instead.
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

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.bean.AttCourseVideo;
import com.google.android.material.imageview.ShapeableImageView;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import app.util4.ImageUrlUtils;

/**
 * 课程视频的样式
 */
public class AttachmentViewCourseVideo extends AttachmentView {

    public LinearLayout courseLayout;
    public ShapeableImageView coverView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView removeButton;

    public AttachmentViewCourseVideo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseVideo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseVideo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_course_video, this, true);
        // Field initializers run right after super(...), so itemListener already exists at this
        // point, and item clicks reach defaultOperationCallback through it.
        operationCallback = itemListener;
        courseLayout = findViewById(R.id.course);
        coverView = findViewById(R.id.iv_course_icon);
        titleView = findViewById(R.id.tv_course_title);
        subtitleView = findViewById(R.id.tv_course_subtitle);
        removeButton = findViewById(R.id.iv_remove);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {

        if (attachment == null || attachment.getAtt_course_video() == null) {
            reset();
            return;
        }

        AttCourseVideo attCourseVideo = attachment.getAtt_course_video();
        String logoUrl = getCoverUrl(attCourseVideo);
        // Both branches leave the cover visible. A blank URL shows the default image directly;
        // otherwise the URL is loaded with that image passed to the loader.
        if (CommonUtils2.isBlank(logoUrl)) {
            coverView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lib_attachment_icon_default_image));
            coverView.setVisibility(View.VISIBLE);
        } else {
            ImageLoader2.loadImage(getContext(), logoUrl, coverView, R.drawable.lib_attachment_icon_default_image);
            coverView.setVisibility(View.VISIBLE);
        }

        // A title that CommonUtils2.isEmpty rejects hides the title view; a later bind with a
        // title shows it again.
        if (!CommonUtils2.isEmpty(attCourseVideo.getTitle())) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(attCourseVideo.getTitle());
        } else {
            titleView.setVisibility(GONE);
        }

        // A blank subtitle is written as an empty string, and the subtitle view stays visible in
        // both cases.
        String subTitle = CommonUtils2.isBlank(attCourseVideo.getSubTitle()) ? "" : attCourseVideo.getSubTitle();
        subtitleView.setText(subTitle);
        subtitleView.setVisibility(VISIBLE);


        // Status 1 shows the remove button wired to notifyClickListeners; other values hide it and
        // clear the listener.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClickListeners();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }

        adjustRightMargin(removeButton, courseLayout);

        bindItemClick();
    }

    /**
     * Returns the logo URL. A non-blank one is passed through ImageUrlUtils.sizeUrl with 120 by
     * 120; a blank or null one comes back unchanged, and bindAttachment then checks it with
     * isBlank.
     */
    public final String getCoverUrl(AttCourseVideo attCourseVideo) {
        String logoUrl = attCourseVideo.getLogo();
        if (!CommonUtils2.isBlank(logoUrl)) {
            logoUrl = ImageUrlUtils.sizeUrl(logoUrl, 120, 120);
        }
        return logoUrl;
    }

    /**
     * Reads defaultOperationCallback at call time, so a value assigned after construction still
     * takes effect; a null value makes the click a no-op.
     */
    public AttachmentView.OperationCallback itemListener = new OperationCallback() {
        @Override
        public void onOperation(Attachment attachment) {
            if (defaultOperationCallback != null) {
                defaultOperationCallback.onOperation(attachment);
            }
        }
    };

    /**
     * Re-installed on every bind; it calls whatever operationCallback holds at click time, which
     * is itemListener unless it has been reassigned.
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
