/*
 * Renders a quiz attachment as an optional header image, a title and an optional remove button.
 * The constructor calls initViews to inflate the layout and cache its children. bindAttachment
 * accepts only type 34 with quiz data; otherwise it calls reset, which this class extends to drop
 * the whole-view click listener. A valid bind sets the header and title, installs a click handler
 * forwarding to operationCallback, sets the remove button from status, and adjusts the right
 * margin of contentContainer.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.makeramen.roundedimageview.RoundedImageView;

import com.gartetor.util.ImageLoader2;

/**
 * 功能： 测验附件布局
 * 测验类型的附件，类型为34
 */
public class AttachmentViewExam extends AttachmentView {
    public RoundedImageView headerView; //测验头像
    public TextView titleView; //测验标题，会显示在标题这里。
    public View removeButton;//移除按钮
    public ViewGroup contentContainer;//内容容器，要统一右边间距,所以把内部所有View包裹。

    public AttachmentViewExam(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewExam(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewExam(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Goes beyond the base reset by removing the whole-view click listener, so a view reset after
     * an invalid bind no longer forwards clicks.
     */
    @Override
    public void reset() {
        super.reset();
        setOnClickListener(null);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        if (attachment == null) {
            reset();
            return;
        }

        // Any type other than 34, or missing quiz data, resets and returns before any listener or
        // the remove button is touched.
        if (attachment.getAttachmentType() != 34 || attachment.getAtt_course_ceyan() == null) {
            reset();
            return;
        } else {
            AttCourseCeyan courseCeyan = attachment.getAtt_course_ceyan();

            String title = courseCeyan.getTitle();
            String imageUrl = courseCeyan.getLogo();

            // An empty logo hides the header; a later bind with a logo shows it again.
            if (!TextUtils.isEmpty(imageUrl)) {
                headerView.setVisibility(VISIBLE);
                ImageLoader2.loadImage(getContext(), imageUrl, headerView);
            } else {
                headerView.setVisibility(GONE);
            }
            // The title is set as given, including null, with no fallback text.
            titleView.setText(title);
        }

        // Made clickable before the listener is installed; the listener reads the attachment field
        // at click time and does nothing while operationCallback is null.
        setClickable(true);
        if (isClickable()) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                }
            });
        }

        // Status 1 shows the remove button wired to notifyClickListeners; any other value hides it
        // and clears the listener so a reused view keeps no old handler.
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

        adjustRightMargin(removeButton, contentContainer);
    }

    public final void initViews() {
        // Inflates with attachToRoot true, so the views found below are children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_exam, this, true);
        headerView = findViewById(R.id.ivExamHeader);
        titleView = findViewById(R.id.tvExamTitle);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }


}
