/*
 * Shows an app-download attachment as a card with a fixed app icon, the app title and an optional
 * remove button. bindAttachment accepts only type 24 attachments that carry download data;
 * anything else only clears listeners through reset. A card tap goes to operationCallback and a
 * remove tap goes to the click listeners.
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
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

public class AttachmentViewAppDownload extends AttachmentView {
    public Context context;
    public View containerView;
    public RoundedImageView logoView;
    public ViewGroup contentContainer;

    public TextView titleView;
    public ImageView removeView;

    public AttachmentViewAppDownload(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewAppDownload(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewAppDownload(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_app_download, this, true);
        logoView = v.findViewById(R.id.ivImage);
        titleView = v.findViewById(R.id.tvTitle);
        containerView = v.findViewById(R.id.rlcontainer);
        removeView = v.findViewById(R.id.iv_remove);
        contentContainer = v.findViewById(R.id.rlContentContainer);

    }

    @Override
    public void setAttBackground(@Nullable Drawable drawable) {
        setBackground(drawable);
    }


    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // 24 = app download attachment type
        if(attachment == null || attachment.getAttachmentType() != 24 || attachment.getAtt_appdownload() == null) {
            // reset removes listeners but leaves the title, icon and remove-button state from any
            // earlier binding.
            reset();
            return;
        }
        AppDownLoadObj appDownLoadObj  = attachment.getAtt_appdownload();
        // title
        if (CommonUtils2.isBlank(appDownLoadObj.getAppTitle())) {
            // A blank title hides the view; the text from an earlier binding is not cleared, only
            // hidden.
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(appDownLoadObj.getAppTitle());
            titleView.setVisibility(VISIBLE);
        }
        // logo
        logoView.setImageResource(R.drawable.lib_attachment_icon_app_tag);
        // 点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The callback is read at tap time, so a later setOperationCallback applies and a
                // null callback makes the tap do nothing.
                if(operationCallback != null) operationCallback.onOperation(attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // remove
        if (status == STATUS_REMOVABLE) {
            // Only STATUS_REMOVABLE shows the remove icon, and its tap notifies the click
            // listeners instead of opening the attachment.
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // Clearing the listener stops a hidden icon from keeping an old remove action. The
            // right margin set next depends on this visibility.
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        // 样式调整
        adjustRightMargin(removeView, contentContainer);
    }
}
