/*
 * Renders a cloned course attachment with the shared course layout: the icon shows the course logo
 * or a default image, the unit line shows the teacher, and the title shows the course name.
 * initViews is called once from the constructor to inflate the layout and cache the child views.
 * bindAttachment refills those views and rewires the remove and row clicks for each new
 * attachment. Binding goes ahead only for attachment type 40 with clone info present, and anything
 * else is passed to reset(). Row clicks reach operationCallback and remove clicks reach
 * notifyClickListeners.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import app.util4.ImageUrlUtils;

/**
 * 视图类型:课程克隆
 */
public class AttachmentViewCourseClone extends AttachmentView {

    /**
     * 课程view
     */
    public RoundedImageView courseIcon;
    public RelativeLayout courseContainer;
    public TextView courseTitle;
    public TextView courseUnit;
    /**
     * Visible and clickable only while status is 1; otherwise bindAttachment hides it and clears
     * its listener.
     */
    public ImageView removeButton;
    public LinearLayout midLayout;
    public TextView tagView;

    public AttachmentViewCourseClone(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Running initViews here, once per instance, lets bindAttachment assume every cached view
        // field is set.
        initViews();
    }

    @Override
    public View getAttTitleView() {
        return courseTitle;
    }

    @Override
    public void bindAttachment() {
        // Binding needs the attachment, its clone info and an attachment type of exactly 40. Any
        // other combination goes to reset() and returns, so the code below reads the info without
        // null checks.
        if (attachment == null || attachment.getAttCourseCloneInfo() == null || attachment.getAttachmentType() != 40) {
            reset();
            return;
        }
        AttCourseCloneInfo courseCloneInfo = attachment.getAttCourseCloneInfo();
        final String imgUrl = getCourseImageUrl(courseCloneInfo);
        // A blank URL shows the bundled default image directly. Otherwise the same drawable is
        // passed to the loader as its fallback image.
        if (CommonUtils2.isBlank(imgUrl)) {
            courseIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lib_attachment_icon_default_image));
        } else {
            ImageLoader2.loadImage(getContext(), imgUrl,
                    courseIcon, R.drawable.lib_attachment_icon_default_image);
        }
        courseIcon.setVisibility(VISIBLE);
        // TextUtils.isEmpty treats only null and "" as empty, so a teacher name made of spaces is
        // still shown. An empty name hides the unit line.
        if (TextUtils.isEmpty(courseCloneInfo.getCourseTeacher())) {
            courseUnit.setVisibility(GONE);
        } else {
            courseUnit.setText(courseCloneInfo.getCourseTeacher());
            courseUnit.setVisibility(VISIBLE);
        }
        String courseName = courseCloneInfo.getCourseName();
        if (TextUtils.isEmpty(courseName)) {
            courseTitle.setVisibility(GONE);
        } else {
            courseTitle.setVisibility(VISIBLE);
            courseTitle.setText(courseName);
        }

        // Both branches set the listener explicitly, so a rebound view with a status other than 1
        // drops any earlier remove handler.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }

        // Called only after the remove button's visibility has been set in one of the branches
        // above.
        adjustRightMargin(removeButton, courseContainer);

        setRootClickListener();
    }

    /**
     * Returns the course logo URL passed through ImageUrlUtils.sizeUrl with 120 by 120. A blank or
     * null logo is returned unchanged, which bindAttachment reads as a request for the default
     * image.
     */
    public final String getCourseImageUrl(AttCourseCloneInfo courseCloneInfo) {
        String srcUrl = courseCloneInfo.getCourseLogo();
        if (!CommonUtils2.isBlank(srcUrl)) {
            // 添加图片压缩
            srcUrl = ImageUrlUtils.sizeUrl(srcUrl, 120, 120);
        }
        return srcUrl;
    }

    public final void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.lib_attachment_view_course_common, this, true);

        courseContainer = findViewById(R.id.course);
        courseIcon = findViewById(R.id.iv_course_icon);
        courseTitle = findViewById(R.id.tv_course_content);
        courseUnit = findViewById(R.id.tv_course_unit);
        removeButton = findViewById(R.id.iv_remove);
        midLayout = findViewById(R.id.llmid);
        tagView = findViewById(R.id.tvCourseTag);
    }

    /**
     * Replaces the root click listener on every bind. operationCallback is read when the click
     * happens, so a callback set after binding still receives it, and a null one makes the click a
     * no-op.
     */
    public final void setRootClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
