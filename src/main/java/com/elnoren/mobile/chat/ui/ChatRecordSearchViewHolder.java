/*
 * Holds the views of one row in the chat-record search results and fills them from a search bean:
 * the contact's avatar and name, a relative message time, and the attachment preview. The
 * constructor looks up every child view once, and bind can then be called again for each bean the
 * row shows.
 */
package com.elnoren.mobile.chat.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByAttachmentBean;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.chat.widget.AttachmentMessageForSearchView;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;

/**
 * 搜索聊天记录 ViewHolder
 */
public class ChatRecordSearchViewHolder {

    public ConversationAvatar2 avatar;
    public TextView nameView;
    public TextView timeView;
    public AttachmentMessageForSearchView attachmentView;

    public ChatRecordSearchViewHolder(View itemView) {
        avatar = itemView.findViewById(R.id.iv_icon);
        nameView = itemView.findViewById(R.id.tvName);
        timeView = itemView.findViewById(R.id.tvTime);
        attachmentView = itemView.findViewById(R.id.viewAttachment);
    }

    public ConversationAvatar2 getAvatarView() {
        return avatar;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public AttachmentMessageForSearchView getAttachmentView() {
        return attachmentView;
    }

    /**
     * Without contactInfo, the name falls back to the bean's uid and the icon URL stays null. With
     * contactInfo, both come from it, so its showName replaces the uid.
     */
    public void bind(ChatRecordSearchByAttachmentBean chatRecordSearchByAttachmentBean) {
        String iconUrl = null;
        String name = chatRecordSearchByAttachmentBean.getUid();
        if (chatRecordSearchByAttachmentBean.getContactInfo() != null) {
            iconUrl = chatRecordSearchByAttachmentBean.getContactInfo().getPic();
            name = chatRecordSearchByAttachmentBean.getContactInfo().getShowName();
        }

        avatar.setImage(iconUrl);

        nameView.setText(name);

        String timeString = TimeUtils.formatRelativeTime(chatRecordSearchByAttachmentBean.getMsgTime(), timeView.getContext());
        // An empty or null formatted time removes the view with GONE instead of leaving a blank
        // gap. The VISIBLE branch is needed because an earlier bind of this holder may have hidden
        // it.
        if (TextUtils.isEmpty(timeString)) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(timeString);
            timeView.setVisibility(View.VISIBLE);
        }

        attachmentView.setAttachment(chatRecordSearchByAttachmentBean.getAttachment());
    }
}
