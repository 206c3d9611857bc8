/*
 * Feeds a ListView with the GroupAction items it was built with, one inflated row per item.
 * getView fills avatar, name, formatted time, circle name, topic title and the optional invitation
 * and reply texts straight from the item. It wires three taps to the ActionClickListener set
 * through setListener. The list is held by reference, so changes to it show once
 * notifyDataSetChanged makes the list view redraw.
 */
package com.elnoren.mobile.attention.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.GroupAction;
import com.gartetor.util.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The group actions of the users one follows: who did it and when, in which group (circle), on which
 * topic, with the reply or invitation text. Taps on the avatar, the group and the topic go to the listener.
 */
public class GroupActionAdapter extends BaseAdapter {

    /**
     * Callbacks for row taps. Circle and topic taps only arrive when that part of the item is
     * non-null.
     */
    public interface ActionClickListener {
        /** uid: the user who did the action. */
        void onAvatarClick(int uid);

        void onCircleClick(GroupAction action);

        void onTopicClick(GroupAction action);
    }

    public Context context;
    public List<GroupAction> actions;
    public ActionClickListener listener;

    public GroupActionAdapter(Context context, List<GroupAction> actions) {
        this.context = context;
        this.actions = actions;
    }

    public void setListener(ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return actions == null ? 0 : actions.size();
    }

    @Override
    public GroupAction getItem(int position) {
        // No null check is needed here: getCount returns 0 for a null list, so the list view never
        // asks for a position then.
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Every field below is set on each call, so no value
        // from a previous item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.groupaction_list_item, parent, false);
        }
        final GroupAction action = getItem(position);
        // Views are looked up on every bind rather than cached in a holder.
        ImageView avatar = convertView.findViewById(R.id.ivPhoto);
        TextView nameView = convertView.findViewById(R.id.tvUserName);
        TextView timeView = convertView.findViewById(R.id.tvTime);
        TextView groupView = convertView.findViewById(R.id.tvGroup);
        TextView topicView = convertView.findViewById(R.id.tvTopic);
        TextView invitationView = convertView.findViewById(R.id.tvInvitation);
        TextView replyView = convertView.findViewById(R.id.tvReply);

        ImageLoader2.loadImage(context, action.getPic(), avatar, com.gartetor.R.drawable.icon_user_head_portrait);
        nameView.setText(action.getUname());
        // insertTime is read as epoch milliseconds and shown as "yyyy-MM-dd HH:mm" in the default
        // locale; 0 or less shows an empty time.
        timeView.setText(action.getInsertTime() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(action.getInsertTime())) : "");
        groupView.setText(action.getCircle() == null ? "" : action.getCircle().getName());
        topicView.setText(action.getTopic() == null ? "" : action.getTopic().getTitle());
        // The invitation row shows whenever an invitation object exists, even if its content is
        // null. The reply row hides only for a null reply, so an empty string still takes up the
        // row.
        invitationView.setVisibility(action.getInvitation() == null ? View.GONE : View.VISIBLE);
        invitationView.setText(action.getInvitation() == null ? "" : action.getInvitation().getContent());
        replyView.setVisibility(action.getReply() == null ? View.GONE : View.VISIBLE);
        replyView.setText(action.getReply());

        // Listeners are replaced on every bind and capture this row's action, so a recycled row
        // never reports the item it showed before. The listener field is read at tap time, so a
        // listener set after binding still receives taps.
        avatar.setOnClickListener(v -> {
            if (listener != null) listener.onAvatarClick(action.getUid());
        });
        groupView.setOnClickListener(v -> {
            if (listener != null && action.getCircle() != null) listener.onCircleClick(action);
        });
        topicView.setOnClickListener(v -> {
            if (listener != null && action.getTopic() != null) listener.onTopicClick(action);
        });
        return convertView;
    }
}
