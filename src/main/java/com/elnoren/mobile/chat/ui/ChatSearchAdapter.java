/*
 * Shows conversation search results, one row per ConversationInfo with an avatar, a relative time,
 * a title and content with emoji spans and highlighting. The ConversationViewHolder constructor
 * stores itself in the row's tag, and that is how getView recovers the holder when a row is
 * reused.
 */
package com.elnoren.mobile.chat.ui;

import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.util.TextHighlightUtils;

import java.util.List;

public class ChatSearchAdapter extends BaseAdapter {
    public List<ConversationInfo> conversations;

    public ChatSearchAdapter(List<ConversationInfo> listResult) {
        this.conversations = listResult;
    }

    @Override
    public int getCount() {
        if (conversations == null) {
            return 0;
        }
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationViewHolder viewHolder = null;
        // No setTag call is needed here because the holder's constructor tags the view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_record_search_result, null);
            viewHolder = new ConversationViewHolder(convertView);
        } else {
            viewHolder = (ConversationViewHolder) convertView.getTag();
        }
        viewHolder.bind(conversations.get(position));
        return convertView;
    }


    public class ConversationViewHolder {
        public View itemView;
        public ConversationAvatar2 avatar;
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;

        public ConversationViewHolder(View itemView) {
            this.itemView = itemView;
            avatar = (ConversationAvatar2) itemView.findViewById(R.id.iv_icon);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
            itemView.setTag(this);
        }

        /**
         * Every field is rebound and the time view is either hidden or shown again, so a reused
         * row carries nothing over from an earlier conversation.
         */
        public void bind(ConversationInfo conversationInfo) {
            avatar.setImage(conversationInfo.getPic());
            String timeAgo = TimeUtils.formatRelativeTime(conversationInfo.getLastMsgTime(), itemView.getContext());
            if (TextUtils.isEmpty(timeAgo)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(timeAgo);
                timeView.setVisibility(View.VISIBLE);
            }

            titleView.setText(conversationInfo.getTitle());
            // Emoji codes are turned into spans first; the spannable and contentView then go to
            // TextHighlightUtils.setHighlighted, which is the only call here that receives the
            // content.
            Spannable smiledText = SmileUtils.getSmiledText(contentView.getContext(), conversationInfo.getContent(), true);
            TextHighlightUtils.setHighlighted(contentView, smiledText);
        }
    }

}
