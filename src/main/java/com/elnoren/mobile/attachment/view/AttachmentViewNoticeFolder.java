/*
 * Shows a notice-folder attachment (type 52) as a row with the folder name and a remove button.
 * The constructors chain to the three-argument one, which stores the context and inflates the
 * layout through initViews. bindAttachment then sets the name, a throttled click that forwards to
 * operationCallback, and the remove button according to the inherited status.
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
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

public class AttachmentViewNoticeFolder extends AttachmentView {
    /** 文件夹图标 */
    public RoundedImageView iconImage;

    /** 文件夹名称 */
    public TextView nameText;

    /** 移除附件图标 */
    public View removeIcon;

    /** 附件内容区域 */
    public ViewGroup container;

    public Context context;

    public AttachmentViewNoticeFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNoticeFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNoticeFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be set before initViews, which inflates from this field.
        this.context = context;
        initViews();
    }

    @Override
    public View getAttTitleView() {
        return nameText;
    }

    @Override
    public void bindAttachment() {
        // The wrong type or a missing folder returns early, leaving the name and listeners from
        // any earlier bind in place.
        if (attachment == null || attachment.getAttachmentType() != 52 ||
                attachment.getAtt_noticefile() == null) {
            return;
        }
        AttNoticeFolder noticeFolder = attachment.getAtt_noticefile();
        nameText.setText(noticeFolder.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Rapid repeat taps are dropped; the Exit call still pairs with the Enter above.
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
        // Status 1 shows the remove icon wired to notifyClickListeners; otherwise it is hidden and
        // its listener cleared.
        if (status == 1) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);
        }
        adjustRightMargin(removeIcon, container);
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_topic_folder, this);
        // iconImage is never changed by bindAttachment, so it keeps the layout's image.
        iconImage = (RoundedImageView) findViewById(R.id.ivIcon);
        nameText = (TextView) findViewById(R.id.tvName);
        removeIcon = findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public void setAttBackground(Drawable background) {
        setBackground(background);
    }
}
