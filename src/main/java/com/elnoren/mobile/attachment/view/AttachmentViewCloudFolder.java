/*
 * Renders a cloud drive folder attachment as a row with the folder name and an optional remove
 * button. The constructor inflates the folder layout and caches its child views. bindAttachment
 * reads the folder record from the attachment, shows its name, and shrinks the text once it knows
 * how many lines the name takes. It then sets the remove and row click listeners. A missing
 * attachment or folder record sends the view through reset() instead.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util4.CommonUtils2;

/**
 * 视图类型:云盘文件夹
 */
public class AttachmentViewCloudFolder extends AttachmentView {

    /**
     * 云盘展示View
     */
    public View folderView;
    public RoundedImageView iconView;
    public TextView titleView;
    /**
     * Shown and clickable only while status is 1.
     */
    public ImageView removeButton;
    public ViewGroup contentContainer;

    public AttachmentViewCloudFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).
                inflate(R.layout.lib_attachment_view_cloud_folder, this, true);
        folderView = findViewById(R.id.cloud_file);
        iconView = findViewById(R.id.iv_cloud_icon);
        titleView = findViewById(R.id.tv_cloud_title);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.llContentContainer);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // Only a non-null attachment carrying a cloud folder record is bound. Anything else is
        // reset and the method returns early.
        if (attachment == null || attachment.getAtt_cloudFolder() == null) {
            reset();
            return;
        }
        final AttDalneTiaFolder cloudFolder = attachment.getAtt_cloudFolder();

        // A blank name hides the title and posts no size check, so whatever text size an earlier
        // bind set stays in place.
        if (CommonUtils2.isBlank(cloudFolder.getName())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(cloudFolder.getName());
            titleView.setVisibility(View.VISIBLE);
            // The line count is read in a posted runnable so that it runs after the pending layout
            // pass has wrapped the new text. A title on one line is drawn at 16sp and a title that
            // wraps at 14sp. For example, a short name gets 16 and a name that breaks onto a
            // second line gets 14.
            folderView.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (titleView.getLineCount() == 1) {
                        titleView.setTextSize(16);
                    } else {
                        titleView.setTextSize(14);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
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

        // Called only after the remove button's visibility has been decided in one of the branches
        // above.
        adjustRightMargin(removeButton, contentContainer);

        setClickListeners();
    }

    /**
     * Replaces the root click listener on each bind. operationCallback is read at click time, so a
     * callback set later still receives the click, and a null callback turns it into a no-op.
     */
    public final void setClickListeners() {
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
