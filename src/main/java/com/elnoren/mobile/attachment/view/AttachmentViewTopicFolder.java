/*
 * Renders a topic folder attachment as a rounded icon and a name, with an optional remove button.
 * The constructor stores the context and inflates the layout. bindAttachment then sets the name
 * and a click listener that passes the attachment to operationCallback unless the tap is
 * throttled. It sets the remove button from status and finally adjusts the container's right
 * margin. When the attachment does not match, bindAttachment leaves the view untouched.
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
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

public class AttachmentViewTopicFolder extends AttachmentView {

    /**
     * Looked up from the layout by initViews.
     */
    public RoundedImageView iconView;
    public TextView nameView;
    public View removeButton;
    public ViewGroup contentContainer;
    /**
     * Assigned in the constructor before initViews, which inflates with it. Swapping those two
     * lines would leave it null at inflation.
     */
    public Context context;

    public AttachmentViewTopicFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewTopicFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AttachmentViewTopicFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        // With a non-null root and no attachToRoot argument, inflate attaches the layout to this
        // view.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_topic_folder, this);
        iconView = (RoundedImageView) findViewById(R.id.ivIcon);
        nameView = (TextView) findViewById(R.id.tvName);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    @Override
    public void bindAttachment() {
        // type 47: topic folder attachment
        if (attachment != null && attachment.getAttachmentType() == 47&&attachment.getAtt_topicfolder()!=null) {
            AttTopicFolder topicfolder=attachment.getAtt_topicfolder();
            nameView.setText(topicfolder.getName());

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // A throttled tap returns early but still calls onClickEventExit, so every
                    // enter has a matching exit.
                    if (CommonUtils2.isClickThrottled()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // status 1: the attachment can be removed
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
                // Clearing the listener drops any remove action left by an earlier bind.
                removeButton.setOnClickListener(null);
            }
            // Called only inside the matching branch, after the button's visibility is final.
            adjustRightMargin(removeButton, contentContainer);
        }
    }

    @Override
    public void setAttBackground(Drawable background) {
        setBackground(background);
    }
}
