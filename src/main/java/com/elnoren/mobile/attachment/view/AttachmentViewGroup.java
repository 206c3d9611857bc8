/*
 * Renders a group attachment as a merged avatar, a fixed 小组 tag, the group name, the creator name,
 * an optional remove button and an add-to-common-use button. Construction inflates the layout and
 * caches its children. bindAttachment fills the avatar, name and creator from the group data, lets
 * style 1 or 101 override the avatar cover and background, sets the remove button from status and
 * adjusts the margin of groupLayout. It ends with bindClickListeners, which wires the whole view
 * to operationCallback and the add button to onAddCommonUseListener. setCommonUseButtonVisible
 * shows or hides the add button separately from binding.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.view.widget.MergeAvatar;

import app.util4.CommonUtils2;

import java.util.List;

/**
 * 功能： 用在“添加群组”附件的样式
 */
public class AttachmentViewGroup extends AttachmentView {

    public ViewGroup groupLayout;
    public MergeAvatar avatarView;
    public TextView groupTagView;
    public TextView nameView;
    public ImageView removeButton;

    public TextView authorView;//显示群小组创建人信息
    public ImageView addCommonUseButton;//将群小组添加为常用群
    public AttachmentViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_group, this, true);
        groupLayout = findViewById(R.id.group);
        avatarView = findViewById(R.id.iv_group_icon);
        groupTagView = findViewById(R.id.tv_group);
        nameView = findViewById(R.id.tv_name);
        removeButton = findViewById(R.id.iv_remove);

        authorView = findViewById(R.id.tvAuthor);

        addCommonUseButton = findViewById(R.id.iv_add_common_use);
    }

    @Override
    public View getAttTitleView() {
        return nameView;
    }

    @Override
    public void bindAttachment() {

        if (attachment == null || attachment.getAtt_group() == null) {
            reset();
            return;
        }

        //填充群组相关内容
        AttGroupInfo groupInfo = attachment.getAtt_group();
        List<String> logoUrl = groupInfo.getGroupLogo();


        // Only a null list takes the default group head icon; an empty list still goes to setImage
        // and gets the grey cover and background.
        if (logoUrl == null) {
            avatarView.setImageResource(R.drawable.lib_attachment_icon_group_head_item);
        } else {

            avatarView.setImage(logoUrl);
            avatarView.setCoverResource(R.drawable.lib_attachment_fg_gray_group_head);//固定灰色
            avatarView.setBackgroundColor(Color.parseColor("#dddee0"));
            avatarView.setVisibility(VISIBLE);
        }

        // This runs after the logo branch, so for style 1 or 101 the cover and circle background
        // set here replace the grey ones above, on both the null and non-null logo paths.
        if (style == 1 || style == 101) {
            avatarView.setCoverResource(R.drawable.lib_attachment_fg_group_head);
            // The circle drawable is applied as the background resource.
            avatarView.setBackgroundResource(R.drawable.lib_attachment_bg_group_head_circle);
        }

        // A blank group name hides the name view; a later bind with a name shows it again.
        if (CommonUtils2.isBlank(groupInfo.getGroupName())) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setText(groupInfo.getGroupName());
            nameView.setVisibility(View.VISIBLE);
        }

        //设置创建人名称
        if (TextUtils.isEmpty(groupInfo.getCreatorName())) {
            authorView.setVisibility(GONE);
        } else {
            authorView.setVisibility(VISIBLE);
            authorView.setText(groupInfo.getCreatorName());
        }

        groupTagView.setText("小组");
        // Status 1 shows the remove button wired to notifyClickListeners; other values hide it and
        // clear its listener so a reused view keeps no old handler.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClickListeners();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }

        adjustRightMargin(removeButton, groupLayout);

        bindClickListeners();
    }
    /**
     * This is the target of addCommonUseButton clicks, wired in bindClickListeners. It passes the
     * currently bound attachment to onAddCommonUseListener and does nothing when that listener is
     * null.
     */
    private void notifyAvatarClick(View v) {
        if (onAddCommonUseListener != null) {
            onAddCommonUseListener.onCommonUseAdd(attachment);
        }
    }
    /**
     * Both listeners are replaced on every bind and read the attachment field at click time, so
     * they always act on the attachment bound last.
     */
    public final void bindClickListeners() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    operationCallback.onOperation(attachment);
                }
            }
        });

        addCommonUseButton.setOnClickListener(this::notifyAvatarClick);
    }

    @Override
    public void setAttBackground(Drawable drawable) {
        setBackground(drawable);
    }

    @Override
    public void setCommonUseButtonVisible(boolean visible) {
        // The null check avoids a crash if the layout has no such button; true maps to VISIBLE and
        // false to GONE.
        if (addCommonUseButton != null) {
            addCommonUseButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
