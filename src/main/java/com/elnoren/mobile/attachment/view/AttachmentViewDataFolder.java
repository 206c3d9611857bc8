/*
 * Renders a space folder attachment as an icon, the folder name and an optional remove button. The
 * constructor keeps the context and calls initViews to inflate the layout and cache its children.
 * bindAttachment accepts only attachments of type 48 that carry folder data. Anything else goes to
 * clearDataFolderViews, which empties the name, drops both click listeners, hides the remove
 * button and re-adjusts the margin. A valid bind sets the name, a throttled whole-view click
 * handler, the remove button state and the right margin.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;

/**
 * 空间文件夹附件布局
 */
public class AttachmentViewDataFolder extends AttachmentView {
    public RoundedImageView iconView;
    public TextView nameView;

    public View removeButton;//移除按钮
    public ViewGroup containerLayout;//内容容器布局

    public Context context;


    public AttachmentViewDataFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewDataFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewDataFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before initViews, which inflates using this field.
        this.context = context;
        initViews();
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    @Override
    public void bindAttachment() {
        // Invalid input clears the previous content and listeners before returning, so a
        // recycled view shows nothing stale.
        if (attachment == null) {
            clearDataFolderViews();
            return;
        }

        // 类型 48 为空间文件夹
        if (attachment.getAttachmentType() != 48 || attachment.getAtt_datafolder() == null) {
            clearDataFolderViews();
            return;
        }

        AttDataFolder dataFolder = attachment.getAtt_datafolder();
        // Only the name is filled from the folder data; bind leaves iconView unchanged.
        nameView.setText(dataFolder.getFolderName());

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks rejected by CommonUtils2.isClickThrottled are dropped before they reach
                // operationCallback.
                if (CommonUtils2.isClickThrottled()) {
                    return;
                }

                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });

        // Status 1 shows the remove button wired to notifyClickListeners; other values hide it and
        // clear its listener.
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

        adjustRightMargin(removeButton, containerLayout);
    }

    /**
     * Mirrors the tail of a valid bind with everything off, so the margin is recomputed for a
     * hidden remove button.
     */
    private void clearDataFolderViews() {
        nameView.setText(null);
        setOnClickListener(null);
        removeButton.setVisibility(GONE);
        removeButton.setOnClickListener(null);
        adjustRightMargin(removeButton, containerLayout);
    }

    public final void initViews() {
        // The two-argument inflate attaches the layout to this view because the root is non-null.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_data_folder, this);
        iconView = findViewById(R.id.ivIcon);
        nameView = findViewById(R.id.tvName);
        removeButton = findViewById(R.id.iv_remove);
        containerLayout = findViewById(R.id.llContainer);
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }
}
