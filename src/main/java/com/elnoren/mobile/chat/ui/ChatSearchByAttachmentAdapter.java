/*
 * Lists attachment search results mixed with label rows and picks between two row kinds by each
 * bean's ItemType. Label rows are ChatRecordSearchDateHeader views built in code. Other rows
 * inflate a layout and bind through a ChatRecordSearchViewHolder kept in the view's tag.
 */
package com.elnoren.mobile.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByAttachmentBean;
import com.elnoren.mobile.chat.widget.ChatRecordSearchDateHeader;

import java.util.List;

public class ChatSearchByAttachmentAdapter extends BaseAdapter {
    public List<ChatRecordSearchByAttachmentBean> beans;

    public ChatSearchByAttachmentAdapter(List<ChatRecordSearchByAttachmentBean> listResult) {
        this.beans = listResult;
    }

    @Override
    public int getCount() {
        if (beans == null) {
            return 0;
        }
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are ItemType ordinals, which fall in 0 to values().length minus 1, the range
        // getViewTypeCount reports, so the list only returns a reused view of the same kind.
        return beans.get(position).getItemType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ChatRecordSearchByAttachmentBean.ItemType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatRecordSearchByAttachmentBean item = beans.get(position);

        View view;
        // The casts below depend on convertView matching this position's view type, which the type
        // methods above guarantee.
        if (item.getItemType() == ChatRecordSearchByAttachmentBean.ItemType.TYPE_LABEL) {
            TextView tvLabel = null;
            if (convertView == null) {
                tvLabel = new ChatRecordSearchDateHeader(parent.getContext());
                view = tvLabel;
            } else {
                tvLabel = (TextView) convertView;
                view = convertView;
            }
            // The label text is set on new and reused headers alike.
            tvLabel.setText(item.getLabel());
        } else {
            ChatRecordSearchViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_record_search_by_attachment, null);
                holder = new ChatRecordSearchViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChatRecordSearchViewHolder) convertView.getTag();
            }
            holder.bind(item);
            view = convertView;
        }
        return view;
    }
}
