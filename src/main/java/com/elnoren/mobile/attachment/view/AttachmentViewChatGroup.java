/*
 * Shows a group chat attachment as a merged avatar, the group name and a fixed label, with an
 * optional remove button. bindAttachment accepts type codes 23 and 30 when a group payload is
 * present, and otherwise calls the base class reset(). The avatar's cover drawable starts as the
 * gray one set in findViews, and setStyle swaps it when style 1 is applied. Taps on the view go to
 * operationCallback, and taps on the remove button go to notifyClickListeners.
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

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.view.widget.MergeAvatar;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

import java.util.ArrayList;

public class AttachmentViewChatGroup extends AttachmentView {

    public Context context;

    public LayoutInflater inflater;
    public MergeAvatar avatarView;
    public TextView titleView;
    public TextView groupView;
    public View containerView;
    public ImageView removeView;
    public ViewGroup container;

    public AttachmentViewChatGroup(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

    public View getRlcontainer() {
        return containerView;
    }

    @Override
    public void bindAttachment() {

        // True only for type codes 23 and 30; with no attachment it stays false.
        boolean isGroup = false;
        if (attachment != null) {
            if (attachment.getAttachmentType() == 23 ||
                    attachment.getAttachmentType() == 30) {
                isGroup = true;
            } else {
                isGroup = false;
            }
        }

        if (attachment == null || attachment.getAtt_chat_group() == null || !isGroup) {
            reset();
            return;
        }

        AttChatGroup chatGroup = attachment.getAtt_chat_group();

        ArrayList<String> urlList = chatGroup.getListPic();
        // A null picture list falls back to a single default group head image; a non-null list,
        // even an empty one, is passed to MergeAvatar as it is.
        if (urlList == null) {
            avatarView.setImageResource(R.drawable.lib_attachment_icon_group_head_item);
        } else {
            avatarView.setImage(urlList);
            avatarView.setVisibility(VISIBLE);
        }

        if (CommonUtils2.isBlank(chatGroup.getGroupName())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(chatGroup.getGroupName());
            titleView.setVisibility(VISIBLE);
        }

        // The label is the same fixed text for every group.
        groupView.setText("\u7fa4\u804a");

        setClickListener();

        adjustRightMargin(removeView, container);

        // A status of 1 shows the remove button; any other status hides it and clears its
        // listener.
        if (status == 1) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    notifyClickListeners();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
    }

    public final void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lib_attachment_view_chat_group, this, true);
        findViews(this);
    }

    /**
     * removeView is looked up on this view and the rest on view; initView passes this, so both
     * find the same views.
     */
    public final void findViews(View view) {
        avatarView = (MergeAvatar) view.findViewById(R.id.ivImage);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        containerView = view.findViewById(R.id.rlcontainer);
        groupView = (TextView) view.findViewById(R.id.tvGroup);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        // Default avatar cover; setStyle(1) replaces it.
        avatarView.setCoverResource(R.drawable.lib_attachment_fg_gray_group_head);
        container = (ViewGroup) view.findViewById(R.id.llContainer);
    }

    public final void setClickListener() {

        setOnClickListener(new View.OnClickListener() {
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

    /**
     * Only style 1 changes the avatar cover; any other style keeps the cover already set, which is
     * the gray one unless style 1 was applied earlier.
     */
    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        if (style == 1) {
            avatarView.setCoverResource(R.drawable.lib_attachment_fg_group_head);
        }
    }

    public AttachmentViewChatGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

}
