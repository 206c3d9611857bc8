/*
 * Shows a clock-in card attachment: a fixed wifi icon, the card title, an optional subtitle and a
 * remove button when status is 1. The constructor inflates the layout and caches the children.
 * bindAttachment fills them and then sizes the title only after layout, when its line count is
 * known. A tap on the card forwards the attachment to operationCallback, and the remove button
 * notifies the click listeners.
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
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;

public class AttachmentViewWifiCard extends AttachmentView {
    public ViewGroup container;
    public ImageView removeButton;
    public TextView titleView;
    public TextView subtitleView;
    public RoundedImageView logoView;

    public View cardView;

    public AttachmentViewWifiCard(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWifiCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this adds the children at once, so the findViewById calls that follow can
        // see them.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_wifi_card, this, true);
        this.cardView = findViewById(R.id.wifi_card);
        this.logoView = findViewById(R.id.iv_logo);
        this.titleView = findViewById(R.id.tv_title);
        this.subtitleView = findViewById(R.id.tv_subtitle);
        this.removeButton = findViewById(R.id.iv_remove);
        this.container = findViewById(R.id.llContainer);
    }

    /**
     * Static accessor used by the Runnable posted in bindAttachment to reach the title view.
     */
    public static TextView getTitleView(AttachmentViewWifiCard card) {
        return card.titleView;
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    @Override
    public void bindAttachment() {
        // Only the clock-in data is checked, not the attachment type. A null attachment or null
        // card calls reset and returns.
        if (attachment == null || attachment.getAtt_ClockIn() == null) {
            reset();
            return;
        }

        AttWifiCard card = attachment.getAtt_ClockIn();
        // The logo is always the same bundled drawable; the card data carries no image here.
        logoView.setImageResource(R.drawable.lib_attachment_icon_wifi_card);
        titleView.setText(card.getTitle());

        // An empty subtitle is hidden; otherwise it is set and shown, so a reused view does not
        // keep a stale subtitle.
        if (CommonUtils2.isEmpty(card.getSubjectContent())) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(card.getSubjectContent());
            subtitleView.setVisibility(VISIBLE);
        }
        titleView.setVisibility(VISIBLE);


        // The line count is only meaningful after layout, so the check is posted to run later. One
        // line gives 16sp, and any other count, including 0 before a layout pass, gives 14sp. The
        // count is not checked again after the size changes.
        cardView.post(new Runnable() {
            @Override
            public void run() {
                if (getTitleView(AttachmentViewWifiCard.this).getLineCount() == 1) {
                    getTitleView(AttachmentViewWifiCard.this).setTextSize(16);
                } else {
                    getTitleView(AttachmentViewWifiCard.this).setTextSize(14);
                }
            }
        });


        // Status 1 shows the remove button with a listener that notifies the click listeners.
        // Otherwise the button is hidden and its listener cleared.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyClickListeners();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }
        adjustRightMargin(removeButton, container);
        bindCardClick();
    }

    /**
     * Replaces this view's click listener on every bind. Taps here are not throttled, and a null
     * operationCallback ignores the tap.
     */
    public final void bindCardClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });
    }

    @Override
    public void setAttBackground(Drawable bg) {
        setBackground(bg);
    }

}
