/*
 * Feeds a list of LiveChatMessage items to a list view, one row per message. Rows are inflated
 * once from item_live_cxim and reused through a ChatViewHolder kept in the view tag. Each bind
 * then pushes the message's time and content into the row's LiveChatItemView.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;

import java.util.List;

public class LiveChatAdapter extends BaseAdapter {
    public List<LiveChatMessage> messages;
    public Context context;

    public LiveChatAdapter(Context context, List<LiveChatMessage> datas) {
        this.context = context;
        this.messages = datas;
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ChatViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_cxim, null);
            holder = new ChatViewHolder();
            holder.chatView = convertView.findViewById(R.id.item_live_chat_view);
            // Storing the holder in the tag lets recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        LiveChatMessage chatMessage = (LiveChatMessage) getItem(position);
        holder.chatView.bindTime(chatMessage);
        holder.chatView.bindMessage(chatMessage);
        return convertView;
    }

    public class ChatViewHolder {
        public LiveChatItemView chatView;
    }

}
