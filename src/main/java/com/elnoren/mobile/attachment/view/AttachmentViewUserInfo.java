/*
 * Renders a user card attachment with an avatar, a name and an optional remove button, and the
 * whole view reports taps to operationCallback. bindAttachment checks the attachment and fills the
 * avatar and name from the user entity. It then sets the remove button from status, adjusts the
 * container's right margin and installs the click listener, in that order. Any mismatch clears the
 * view through reset instead.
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
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.gartetor.util.ImageLoader2;

public class AttachmentViewUserInfo extends AttachmentView {
    public RoundedImageView avatarView;
    public TextView nameView;
    /**
     * Looked up from the layout by initViews.
     */
    public ImageView tagView;
    public View removeButton;
    /**
     * Passed with removeButton to adjustRightMargin after each bind.
     */
    public ViewGroup contentContainer;

    public AttachmentViewUserInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_userinfo, this, true);
        avatarView = (RoundedImageView) findViewById(R.id.ivImage);
        nameView = (TextView) findViewById(R.id.tvTitle);
        tagView = (ImageView) findViewById(R.id.ivTag);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    @Override
    public void bindAttachment() {
        // type 20: user card attachment
        if (attachment == null || attachment.getAtt_user() == null || attachment.getAttachmentType() != 20) {
            reset();
            return;
        }

        final UserForwordInfo userEntity = attachment.getAtt_user();
        String avatarUrl = userEntity.getPic();
        String name = userEntity.getName();


        // Only null falls back to the default head drawable. An empty or blank URL still goes to
        // ImageLoader2, with the same drawable as placeholder. Visibility is set only in the
        // loading branch.
        if (avatarUrl == null) {
            avatarView.setImageResource(R.drawable.lib_attachment_icon_group_head_item);
        } else {
            ImageLoader2.loadImage(getContext(), avatarUrl, avatarView, R.drawable.lib_attachment_icon_group_head_item);
            avatarView.setVisibility(VISIBLE);
        }

        // Only null hides the name. An empty string is set and shown.
        if (name == null) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setText(name);
            nameView.setVisibility(VISIBLE);
        }

        updateRemoveButton();
        // Runs after updateRemoveButton so the margin reflects the button's current visibility.
        adjustRightMargin(removeButton, contentContainer);


        // Replaces any listener from an earlier bind and does nothing when operationCallback is
        // null.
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
    public void setAttBackground(Drawable background) {
        setBackground(background);
    }

    /**
     * Status 1 shows the button with a notifyClickListeners action. Any other status hides it and
     * clears the listener, so a rebound view keeps no old action.
     */
    public final void updateRemoveButton() {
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
            removeButton.setOnClickListener(null);
        }
    }
}
