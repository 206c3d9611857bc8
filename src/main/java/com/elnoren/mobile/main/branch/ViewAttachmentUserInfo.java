/*
 * Displays a user-card attachment: the avatar and name of a forwarded user. A tap opens that
 * user's profile, and a long press goes to the inherited longClickListener. initLayout inflates
 * the card into the inherited containerView and caches its child views. setAttachment then either
 * hides the card, for anything other than a type-20 attachment with user data, or fills it and
 * wires its listeners. applyTheme re-reads the background and text color through NightModeHelper
 * and needs initLayout to have run first.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 用户信息附件
 */

public class ViewAttachmentUserInfo extends ViewAttachment {

    public Context context;
    public RoundedImageView avatarView;    // 头像
    public TextView titleView;             // 标题
    public ImageView tagView;              // 标签
    public View container;

    public ViewAttachmentUserInfo(Context context) {
        super(context);
        // context is stored before initLayout because inflation and the listeners set later depend
        // on it.
        this.context = context;
        initLayout();
    }

    public ViewAttachmentUserInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public void initLayout() {
        // The card is inflated with a null parent, so it is added with explicit MATCH_PARENT width
        // and WRAP_CONTENT height params.
        containerView = LayoutInflater.from(context).inflate(R.layout.view_attachment_userinfo, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(containerView, layoutParams);
        this.avatarView = (RoundedImageView) containerView.findViewById(R.id.ivImage);
        this.titleView = (TextView) containerView.findViewById(R.id.tvTitle);
        this.tagView = (ImageView) containerView.findViewById(R.id.ivTag);
        this.container = containerView.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(final Attachment att, boolean showMenu) {
        // Hiding the card also clears both listeners, so a reused view cannot keep actions from an
        // earlier attachment.
        if (att == null || att.getAtt_user() == null || att.getAttachmentType() != 20) {
            containerView.setVisibility(GONE);
            containerView.setOnClickListener(null);
            containerView.setOnLongClickListener(null);
        } else {
            containerView.setVisibility(VISIBLE);
            final UserForwordInfo user = att.getAtt_user();
            String pic = user.getPic();
            String name = user.getName();
            // A null picture URL shows the default head image. The image loader gets the same
            // drawable as its fallback.
            if (pic == null) {
                avatarView.setImageResource(com.gartetor.R.drawable.ic_group_head_item);
            } else {
                ImageLoader2.loadImage(getContext(), pic, avatarView, com.gartetor.R.drawable.ic_group_head_item);
                avatarView.setVisibility(VISIBLE);
            }
            // Only null hides the title; an empty name still leaves it visible with empty text.
            if (name == null) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(name);
                titleView.setVisibility(VISIBLE);
            }
            // With showMenu false, both listeners are removed so the card does nothing when
            // tapped.
            if (showMenu) {
                containerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // The profile opens when either uid or puid is present, and both values
                        // are passed on as they are.
                        if (StringUtils3.isEmpty(user.getUid()) && StringUtils3.isEmpty(user.getPuid())) {
                            CxToast.makeText(context, "").show();
                        } else {
                            PersonActivityLauncher.startPersonActivity(context, user.getUid(), user.getPuid());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                containerView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        if (longClickListener != null) {
                            longClickListener.onContentLongClick();
                        }
                        NBSActionInstrumentation.onLongClickEventExit();
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            } else {
                containerView.setOnClickListener(null);
                containerView.setOnLongClickListener(null);
            }
        }
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * Both views are looked up in initLayout, which each constructor calls, so this can run right
     * after construction.
     */
    public void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResId(context, com.elnoren.mobile.R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
    }
}
