/*
 * Shows a shared-schedule attachment as a card with a fixed schedule icon, the schedule title and
 * an optional content line. The constructor inflates the card layout directly into this view and
 * caches its children. bindAttachment fills them from the attachment and falls back to reset()
 * when there is no schedule data. The status field decides whether the remove button is shown and
 * wired to notifyClickListeners, and a whole-view click passes the attachment to
 * operationCallback.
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
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

/**
 * 分享日程
 */
public class AttachmentViewSchedule extends AttachmentView {
    public RoundedImageView logoView;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView removeButton;
    public ViewGroup containerView;

    public AttachmentViewSchedule(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewSchedule(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewSchedule(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true adds the layout's views straight into this view, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_schedule_card, this, true);
        logoView = findViewById(R.id.iv_logo);
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        removeButton = findViewById(R.id.iv_remove);
        containerView = findViewById(R.id.llContainer);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // No attachment-type check is made here; any attachment carrying schedule data is
        // rendered.
        if (attachment == null || attachment.getAtt_schedule() == null) {
            reset();
            return;
        }

        AttScheduleInfo attSchedule = attachment.getAtt_schedule();

        logoView.setImageResource(R.drawable.lib_attachment_icon_schedule_share);

        titleView.setText(attSchedule.getTitle());

        // The subtitle is hidden when the content is empty, so a schedule without content shows
        // the title alone.
        if (CommonUtils2.isEmpty(attSchedule.getContent())) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(attSchedule.getContent());
            subtitleView.setVisibility(VISIBLE);
        }

        titleView.setVisibility(VISIBLE);

        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }

        // Called only after the remove button's visibility and listener are settled for this bind,
        // so it receives the button in its current state.
        adjustRightMargin(removeButton, containerView);

        setupClickListener();
    }

    /**
     * Each bind replaces the click listener. operationCallback is read at click time, and a null
     * callback makes the click do nothing beyond the instrumentation calls.
     */
    public final void setupClickListener() {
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
