/*
 * Renders a meeting attachment card from the inflated meeting layout. The two shorter constructors
 * forward to the three-argument one, which inflates the layout into this view and looks up its
 * children. bindAttachment calls reset when the attachment is null, is not type code 36 or has no
 * meeting data. Otherwise it shows or hides the remove icon by status and installs a card click
 * listener that forwards the attachment to operationCallback.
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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewMeeting extends AttachmentView {
    public TextView titleView;
    public TextView contentView;
    public View rlContainer;
    public Context context;
    public ImageView removeView;
    public ViewGroup noteContainer;

    public AttachmentViewMeeting(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewMeeting(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewMeeting(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated before the findViewById calls below, because those ids exist only
        // after inflation attaches the layout to this view.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_meeting, this, true);
        this.context = context;
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        rlContainer = findViewById(R.id.rlcontainer);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        noteContainer = (ViewGroup) findViewById(R.id.note);
    }

    /**
     * Only delegates to the base reset and adds no extra clearing.
     */
    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    /**
     * Exposes the view found by the id rlcontainer to callers outside this class.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    @Override
    public void bindAttachment() {
        if (attachment == null || attachment.getAttachmentType() != 36 || attachment.getAtt_meeting() == null) {
            reset();
            return;
        }
        // When status is 1, the remove icon is visible and its click notifies the base listeners.
        // Otherwise it is hidden and its listener is cleared, so a recycled view keeps no old
        // handler.
        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
        adjustRightMargin(removeView, noteContainer);

        // Installed on every successful bind without an isClickable check. It reads attachment
        // when the click happens, so it forwards whichever attachment is bound at that moment.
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
