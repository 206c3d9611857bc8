/*
 * Renders a class QR code attachment as a course-style row. bindAttachment reads the attachment's
 * class QR code info and fills the icon, the teacher line and the course name, then wires the
 * remove button and the row click. initViews runs once from the constructor: it inflates the
 * shared course layout and caches the child views, so each later bind only updates those cached
 * views. Row clicks go to operationCallback and remove clicks go to notifyClickListeners. The
 * remove button is live only when status is 1, and data that fails the checks goes to reset()
 * instead of being partly bound.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;
import app.util4.ImageUrlUtils;

/**
 * 视图类型:班级二维码
 */
public class AttachmentViewClassQrcode extends AttachmentView {

    /**
     * 课程view
     */
    public TextView courseUnit;
    public RoundedImageView courseIcon;
    public RelativeLayout courseContainer;
    public TextView courseTitle;
    /**
     * Visible and clickable only while status is 1; otherwise bindAttachment hides it and clears
     * its listener.
     */
    public ImageView removeButton;
    public LinearLayout midLayout;
    public TextView tagView;

    public AttachmentViewClassQrcode(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating and looking up views here, once per instance, lets bindAttachment assume every
        // cached view field is already set.
        initViews();
    }

    @Override
    public View getAttTitleView() {
        return courseTitle;
    }

    @Override
    public void bindAttachment() {
        // Binding requires the attachment, its class QR code info, and an attachment type of
        // exactly 44. Any other combination goes to reset() and returns, so the code below reads
        // the info without further null checks.
        if (attachment == null || attachment.getAtt_class_qrcode_info() == null || attachment.getAttachmentType() != 44) {
            reset();
            return;
        }
        AttClassQRCodeInfo classQRCodeInfo = attachment.getAtt_class_qrcode_info();
        final String imgUrl = getCourseImageUrl(classQRCodeInfo);
        // A blank URL shows the bundled default image directly. Otherwise that same drawable is
        // passed to the loader as its fallback image.
        if (CommonUtils2.isBlank(imgUrl)) {
            courseIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.lib_attachment_icon_default_image));
        } else {
            ImageLoader2.loadImage(getContext(), imgUrl,
                    courseIcon, R.drawable.lib_attachment_icon_default_image);
        }
        courseIcon.setVisibility(VISIBLE);
        // The teacher name fills the unit line, and an empty name hides that line rather than
        // leaving a blank row.
        if (CommonUtils2.isEmpty(classQRCodeInfo.getCourseTeacher())) {
            courseUnit.setVisibility(GONE);
        } else {
            courseUnit.setText(classQRCodeInfo.getCourseTeacher());
            courseUnit.setVisibility(VISIBLE);
        }
        String courseName = classQRCodeInfo.getCourseName();
        if (CommonUtils2.isEmpty(courseName)) {
            courseTitle.setVisibility(GONE);
        } else {
            courseTitle.setVisibility(VISIBLE);
            courseTitle.setText(courseName);
        }

        // Both branches set the listener explicitly. A rebound view whose status is not 1
        // therefore drops any remove handler left from an earlier bind.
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

        // Called only after the remove button's visibility has been set in one of the two branches
        // above.
        adjustRightMargin(removeButton, courseContainer);

        setRootClickListener();
    }

    /**
     * Returns the course logo URL passed through ImageUrlUtils.sizeUrl with 120 by 120. A blank or
     * null logo is returned unchanged, and bindAttachment treats that as a request for the default
     * image.
     */
    public final String getCourseImageUrl(AttClassQRCodeInfo classQRCodeInfo) {
        String srcUrl = classQRCodeInfo.getCourseLogo();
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
     * happens, so a callback set after binding still receives it, and a null callback makes the
     * click do nothing.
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
