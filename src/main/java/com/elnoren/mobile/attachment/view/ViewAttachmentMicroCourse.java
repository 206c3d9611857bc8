/*
 * Shows a micro-course attachment: a cover image loaded from a URL or a default icon, the title, a
 * visible tag with the time hidden, and a remove button when status is 1. The layout is inflated
 * into a separate root view that is added to this with full width and content height, and
 * bindViews then caches its children. bindAttachment fills them from the attachment's micro-course
 * data, or clears them when that data is missing. A tap forwards the attachment to
 * operationCallback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.MicroCourse;

import app.util4.CommonUtils2;
import com.gartetor.util.ImageLoader2;

public class ViewAttachmentMicroCourse extends AttachmentView {

    /**
     * Kept for image loading in bindAttachment.
     */
    public Context context;
    public LayoutInflater inflater;
    public View rootView;
    public RelativeLayout containerLayout;
    public ImageView coverImage;
    public ImageView removeButton;
    public TextView timeView;
    public TextView titleView;
    public TextView tagView;
    public ViewGroup contentContainer;

    /**
     * Both constructors run initView, so the children exist before any bind.
     */
    public ViewAttachmentMicroCourse(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentMicroCourse(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    /**
     * Exposes the container layout found in bindViews.
     */
    public View getRlcontainer() {
        return containerLayout;
    }

    @Override
    public void bindAttachment() {
        // attachment is read without a null check, so an attachment must be set before binding.
        final MicroCourse microCourseBean = attachment.getAtt_micro_course();
        // With no micro-course data the cover, title, click and remove button are reset.
        if (microCourseBean != null) {
            // An empty cover URL sets the default icon directly, so a reused view does not keep an
            // earlier cover.
            if (!CommonUtils2.isEmpty(microCourseBean.getCover())) {
                ImageLoader2.loadImage(context, microCourseBean.getCover(), coverImage, R.drawable.lib_attachment_icon_att_weburl2);
            } else {
                coverImage.setImageResource(R.drawable.lib_attachment_icon_att_weburl2);
            }
            titleView.setText(microCourseBean.getTitle());

            // Every bind with data hides the time and shows the tag.
            timeView.setVisibility(View.GONE);
            tagView.setVisibility(View.VISIBLE);
            /**
             * 附件默认的点击事件
             */
            setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }

                }
            });

            // Status 1 shows the remove button with a listener that notifies the click listeners.
            // Any other status hides the button and clears its listener.
            if (status == 1) {
                removeButton.setVisibility(VISIBLE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyClickListeners();
                    }
                });//添加删除按钮的点击事件
            } else {
                removeButton.setVisibility(GONE);
                removeButton.setOnClickListener(null);
            }

            // Runs after the remove button's visibility is settled for this bind.
            adjustRightMargin(removeButton, contentContainer);

        } else {
            // With no micro-course data, the cover reverts to the default, the title and click are
            // cleared, and the remove button is hidden.
            coverImage.setImageResource(R.drawable.lib_attachment_icon_att_weburl2);
            titleView.setText(null);
            setOnClickListener(null);
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
            adjustRightMargin(removeButton, contentContainer);
        }
    }

    /**
     * Inflating with a null parent ignores the layout root's own layout params. The params built
     * here, full width and content height, are used instead when the root is added.
     */
    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lib_attachment_view_microcourse, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
    }

    /**
     * removeButton is found through this rather than root. That works only because root has
     * already been added as a child of this.
     */
    public final void bindViews(View root) {
        containerLayout = root.findViewById(R.id.rlcontainer);
        coverImage = root.findViewById(R.id.iv_linker_image);
        titleView = root.findViewById(R.id.tv_linkers_contexts);
        removeButton = findViewById(R.id.iv_remove);
        timeView = root.findViewById(R.id.tv_Time);
        tagView = root.findViewById(R.id.tvTag);
        contentContainer = root.findViewById(R.id.llContainer);
    }

    @Override
    public void setAttBackground(Drawable bg) {
        setBackground(bg);
    }

}
