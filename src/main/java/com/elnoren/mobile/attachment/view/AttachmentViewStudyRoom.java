/*
 * Shows a study-room attachment as a card naming whose collection it is, with a remove button
 * controlled by the status field. The constructor inflates the layout into this view and caches
 * its children. bindAttachment falls back to reset() when there is no study-room data. Otherwise
 * it sets the name text, wires the remove button to notifyClickListeners when status is 1, and
 * installs a whole-view click that passes the attachment to operationCallback.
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
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 自习室
 */
public class AttachmentViewStudyRoom extends AttachmentView {
    public View roomView;
    public RoundedImageView iconView;
    public TextView nameView;
    public ImageView removeButton;
    public ViewGroup containerView;

    public AttachmentViewStudyRoom(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewStudyRoom(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewStudyRoom(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_study_room, this, true);

        roomView = findViewById(R.id.study_room);

        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);

        removeButton = findViewById(R.id.iv_remove);
        containerView = findViewById(R.id.rlConatainer);
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    @Override
    public void bindAttachment() {
        // No attachment-type check is made; any attachment returning study-room data from
        // getAtt_bookroom is rendered.
        if (attachment == null || attachment.getAtt_bookroom() == null) {
            reset();
            return;
        }

        AttStudyRoom attBookroom = attachment.getAtt_bookroom();

        // The name is the user name followed by a suffix meaning that user's collection. Only this
        // text is set during binding, so the icon keeps whatever the layout defines.
        nameView.setText(attBookroom.getUserName() + "的收藏");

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

        // Runs after the button's visibility is set, for both values of status.
        adjustRightMargin(removeButton, containerView);

        setupClickListener();
    }

    /**
     * Replaced on each bind; the callback is looked up when the click happens.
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
