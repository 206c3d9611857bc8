/*
 * Shows an attachment notice as a compact card inside a chat conversation, reusing the parent
 * notice view's fields but inflating its own layout. initLayout inflates and attaches that layout,
 * binds the shared views and looks up the main content panel. setData picks an icon from the
 * notice tag and one text line from the notice's data, and applyColors re-skins the container,
 * panel and both text views through NightModeHelper. applyColors dereferences mainContentView, so
 * it only works after initLayout has run.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.util.StringUtils3;

/**
 * 处理显示在会话聊天里的课程里的消息类
 */
public class ViewAttachmentNoticeForChat extends ViewAttachmentNotice {
    /**
     * Inner panel of the chat layout; it stays null until initLayout looks it up.
     */
    public View mainContentView;

    public ViewAttachmentNoticeForChat(Context context) {
        super(context);
    }


    public ViewAttachmentNoticeForChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyColors() {
        rlcontainer.setBackgroundResource(NightModeHelper.getSkinResId(context, R.drawable.bg_circle_border_ff0099ff));
        mainContentView.setBackgroundResource(NightModeHelper
                .getSkinResId(context, R.color.background));
        titleView.setTextColor(NightModeHelper
                .getSkinColor(context, R.color.CommentTextColor));
        contentView10.setTextColor(NightModeHelper
                .getSkinColor(context, R.color.CommentTextColor2));
    }

    @Override
    public void initLayout(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the explicit MATCH_PARENT/WRAP_CONTENT params passed to
        // addView are what size it.
        containerView = inflater.inflate(R.layout.view_attachment_chat_course, null);
        containerView.setMinimumHeight((int) DimensionUtils.dpToPx(this.context, 70.0F));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(containerView, lp);
        bindViews(containerView);
        // Looked up from the inflated layout once bindViews has bound the shared fields.
        mainContentView = containerView.findViewById(R.id.vMainContent);
    }

    @Override
    public void setData(AttNotice noticeInfo) {
        icon.setVisibility(VISIBLE);
        // Calling equals on the constant means a null tag falls through to the generic notice
        // icon.
        if ("topicDiscuss".equals(noticeInfo.getTag())) {
            icon.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(noticeInfo.getTag())) {
            icon.setImageResource(R.drawable.ic_homework);
        } else {
            icon.setImageResource(R.drawable.icon_att_notice);
        }
        titleView.setVisibility(VISIBLE);
        titleView.setText(getNoticeTypeName(noticeInfo));
        contentView10.setVisibility(VISIBLE);
        // Text priority is title, then content, then an image label when the image list is
        // non-empty, then an attachment label; e.g. an empty title with content "x" shows "x".
        if (!StringUtils3.isEmpty(noticeInfo.getTitle())) {
            contentView10.setText(noticeInfo.getTitle());
        } else if (!StringUtils3.isEmpty(noticeInfo.getContent())) {
            contentView10.setText(noticeInfo.getContent());
        } else if (noticeInfo.getImgs() != null && !noticeInfo.getImgs().isEmpty()) {
            contentView10.setText("图片");
        } else {
            contentView10.setText("附件");
        }
    }

}
