package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.util.TimeUtils;

import java.util.List;

/**
 * The replies of a topic as list rows (author, content, time and the pinned marker). A long press on
 * a reply's content opens the subclass's toolbar popup for it; its actions go to the reply callback.
 */
public abstract class ReplySearchHelper extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<TopicReply> replys;
    public OperationAuth operationAuth;
    public TopicReplyCallback replyCallback;

    public ReplySearchHelper(Context context, List<TopicReply> replys, OperationAuth operationAuth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.replys = replys;
        this.operationAuth = operationAuth;
    }

    public void setReplyCallback(TopicReplyCallback replyCallback) {
        this.replyCallback = replyCallback;
    }

    @Override
    public int getCount() {
        return replys == null ? 0 : replys.size();
    }

    @Override
    public Object getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.item_notice_topic_reply, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tvName);
            holder.topView = convertView.findViewById(R.id.tvTop);
            holder.contentView = convertView.findViewById(R.id.tvContent);
            holder.timeView = convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TopicReply reply = (TopicReply) getItem(position);
        holder.nameView.setText(reply.getCreater_name());
        holder.contentView.setText(reply.getContent());
        holder.timeView.setText(TimeUtils.formatPostTime(reply.getCreate_time()));
        bindTopState(holder, reply);
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showToolbarPopup(reply, null, v, null, null, position);
                return true;
            }
        });
        return convertView;
    }

    /**
     * Rows show no pinned marker unless a subclass says so.
     */
    public void bindTopState(ViewHolder holder, TopicReply topicReply) {
        holder.topView.setVisibility(View.GONE);
    }

    /**
     * The actions on one reply, shown over the anchor; hideOnDismiss (if any) is hidden again when
     * the popup closes.
     */
    public abstract void showToolbarPopup(TopicReply niceReply, TopicReply niceReplyParrent, View anchor,
                                          TopicImage topicImage, View hideOnDismiss, int position);

    public void deleteReply(TopicReply reply) {
        if (replyCallback != null) {
            replyCallback.onReplyDelete(reply);
        }
    }

    public static class ViewHolder {
        public TextView nameView;
        public View topView;
        public TextView contentView;
        public TextView timeView;
    }
}
