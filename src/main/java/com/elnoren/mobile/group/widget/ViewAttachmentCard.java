/*
 * Shows an attachment as a card with an icon, a title and a subtitle, filled from the attachment's
 * own fields by each subclass. Both constructors inflate the card layout in initView.
 * setAttachment then calls the subclass's bindAttachment, which hands its values to bindCard, and
 * wires a tap and a long press on the card container. bindAttachment may use the views only after
 * initView has run, which both constructors ensure.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import attachment2.AttachmentOpener;

/**
 * An attachment shown as a card (view_attachment_card): an icon, a title and a subtitle, which each
 * card binds from its own attachment field in bindAttachment.
 * A tap opens the attachment; a long press asks the long-click listener.
 */
public abstract class ViewAttachmentCard extends ViewAttachment {

    /**
     * Set once by initView; the click listener later uses it to open the attachment.
     */
    public Context context;
    public View rlcontainer;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;

    public ViewAttachmentCard(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public View getRlcontainer() {
        return rlcontainer;
    }

    /**
     * The inflated layout has no parent, so its root layout params are lost; the explicit
     * MATCH_PARENT by WRAP_CONTENT params on addView set the card's size instead.
     */
    public final void initView(Context context) {
        this.context = context;
        containerView = LayoutInflater.from(context).inflate(R.layout.view_attachment_card, null);
        addView(containerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rlcontainer = containerView.findViewById(R.id.rlcontainer);
        iconView = containerView.findViewById(R.id.iv_card_icon);
        titleView = containerView.findViewById(R.id.tv_card_title);
        subtitleView = containerView.findViewById(R.id.tv_card_subtitle);
    }

    /**
     * Shows the attachment's own field on the card, through bindCard.
     */
    public abstract void bindAttachment(Attachment attachment);

    /**
     * Each call replaces both listeners, so a tap or long press always acts on the attachment
     * passed most recently.
     */
    @Override
    public void setAttachment(final Attachment attachment, boolean isUrlClick) {
        // Binding comes first so the views already show this attachment when the listeners are
        // set.
        bindAttachment(attachment);
        rlcontainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentOpener.openAttachment(context, attachment);
            }
        });
        rlcontainer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onContentLongClick();
                }
                // Returning true consumes the long press even with no listener, so no tap follows
                // it.
                return true;
            }
        });
    }

    /**
     * A blank icon, such as null or "  ", uses defaultIcon directly; any other value is loaded by
     * ImageLoader2 with the default passed along.
     */
    public final void bindCard(String icon, int defaultIcon, String title, String subtitle) {
        if (StringUtils3.isBlank(icon)) {
            iconView.setImageResource(defaultIcon);
        } else {
            ImageLoader2.loadImage(context, icon, iconView, defaultIcon);
        }
        // A null title or subtitle is shown as an empty string.
        titleView.setText(title == null ? "" : title);
        subtitleView.setText(subtitle == null ? "" : subtitle);
        // A subtitle of "  " is set as text but hidden, since only blank-ness decides visibility.
        subtitleView.setVisibility(StringUtils3.isBlank(subtitle) ? View.GONE : View.VISIBLE);
    }
}
