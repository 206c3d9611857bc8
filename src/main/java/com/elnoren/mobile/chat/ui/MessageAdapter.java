package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.MessageItem;
import com.elnoren.mobile.util.TimeUtils;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.loader.SSImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * Not used by the shown code.
     */
    public static final int DEFAULT_TYPE = 0;

    public List<MessageItem> messages;
    public Context context;

    public static SSImageLoader imageLoader = SSImageLoader.getInstance();
    public OnDeleteItemListener deleteListener;

    public MessageAdapter(Context context, List<MessageItem> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public MessageItem getItem(int position) {
        return messages.get(position);
    }

    public void setDeleteListener(OnDeleteItemListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // The messages list must not be null, including after setMessages.
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_species_message, null);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse their holder, so bind must reset every view it changes.
            holder = (ItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    public interface OnDeleteItemListener {
        void onDeleteItem(MessageItem item);
    }

    public class ItemHolder {

        public LinearLayout rewardView;
        public TextView timeView;
        public TextView nameView;
        public TextView contentView;
        public View imageContainer;
        public GroupAvatar icon;
        public TextView unreadCountView;
        public View noticeBody;
        public TextView deleteView;
        public ViewGroup container;

        public ItemHolder(View itemView) {
            container = (ViewGroup) AndroidUtil.findChildView(itemView, R.id.itemContainer);
            imageContainer = AndroidUtil.findChildView(itemView, R.id.fl_imageView);
            icon = (GroupAvatar) AndroidUtil.findChildView(itemView, R.id.iv_icon);
            nameView = (TextView) AndroidUtil.findChildView(itemView, R.id.tvName);
            timeView = (TextView) AndroidUtil.findChildView(itemView, R.id.tvTime);
            contentView = (TextView) AndroidUtil.findChildView(itemView, R.id.tvContent);
            deleteView = (TextView) AndroidUtil.findChildView(itemView, R.id.tvDelete);
            unreadCountView = (TextView) AndroidUtil.findChildView(itemView, R.id.tv_unread_count);
            noticeBody = AndroidUtil.findChildView(itemView, R.id.vNoticeBody);
            rewardView = (LinearLayout) AndroidUtil.findChildView(itemView, R.id.vReward);
            icon.setShape(1);
        }

        /**
         * Resets every view that a recycled row may carry over from an earlier item. Reward is
         * always hidden and the notice body always shown.
         */
        public void bind(final MessageItem item) {
            rewardView.setVisibility(View.GONE);
            noticeBody.setVisibility(View.VISIBLE);
            if (item.getIsRead() == 0) {
                unreadCountView.setVisibility(View.VISIBLE);
                // Unread state is a flag, so the badge shows a fixed "1" rather than a count.
                unreadCountView.setText("1");
            } else {
                unreadCountView.setVisibility(View.GONE);
            }
            timeView.setText(TimeUtils.formatRelativeTime(item.getTime(), context));
            TextHighlightUtils.setHighlighted(nameView, item.getTitle());

            contentView.setText(item.getSubtitleStr());
            // The logo is set only when present. An empty logo leaves whatever image the recycled
            // avatar already showed.
            if (!TextUtils.isEmpty(item.getLogo())) {
                icon.setImage(item.getLogo());
            }

            // A new listener is attached on each bind so the click deletes the item currently
            // shown, not the one the row first held.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (deleteListener != null) {
                        deleteListener.onDeleteItem(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The delete button is shown only for items that have a delete URL.
            if (TextUtils.isEmpty(item.getDeleteUrl())) {
                setDeleteVisible(false);
            } else {
                setDeleteVisible(true);
            }
        }

        /**
         * Shows or hides the delete button. A negative right margin on the container shifts it by
         * the button width: 81dp when visible, 0 when hidden.
         */
        public void setDeleteVisible(boolean visible) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            if (visible) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            params.rightMargin = (int) -DimensionUtils.dpToPx(container.getContext(), visible ? 81 : 0);
            container.setLayoutParams(params);
        }
    }
}
