/*
 * Binds Group objects from a list shared with its owner into rows showing a logo, name,
 * member-count text and a join-status label. Taps on the label and the row go to an
 * OnGroupActionListener. The list is held by reference, so the owner must call the notify methods
 * after changing it.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.group.Group;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<Group> groups;
    public OnGroupActionListener listener;

    public GroupListAdapter(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnGroupActionListener l) {
        this.listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(com.elnoren.study.contacts.R.layout.item_person_group_list, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final Group group = groups.get(position);
        // A group without a logo object gets the placeholder drawable directly. Otherwise the
        // placeholder is passed to ImageLoader2 along with the small image URL.
        if (group.getLogo_img() != null) {
            ImageLoader2.loadImage(context,
                    group.getLogo_img().getLitimg(),
                    viewHolder.avatarView,
                    R.drawable.ic_group_head_item);
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.ic_group_head_item);
        }
        viewHolder.nameView.setText(group.getName());
        viewHolder.contentView.setText(context.getString(com.elnoren.mobile.R.string.grouplist_shared_with, group.getMem_count()));
        // Status 1 shows the joined styling, and status 0 and every other value show the join
        // styling. Each branch sets text, color and background because recycled holders keep
        // whatever the previous bind left.
        if (group.getStatus_join() == 0) {
            viewHolder.statusView.setText(context.getString(com.elnoren.mobile.R.string.grouplist_join));
            viewHolder.statusView.setTextColor(0xFF0099FF);
            viewHolder.statusView.setBackgroundResource(com.elnoren.mobile.R.drawable.border_radius_blue);
        } else if (group.getStatus_join() == 1)  {
            viewHolder.statusView.setTextColor(Color.LTGRAY);
            viewHolder.statusView.setText(context.getString(com.elnoren.mobile.R.string.grouplist_joined));
            viewHolder.statusView.setBackgroundResource(com.elnoren.mobile.R.drawable.border_radius_gray);
        }else {
            viewHolder.statusView.setText(context.getString(com.elnoren.mobile.R.string.grouplist_join));
            viewHolder.statusView.setTextColor(0xFF0099FF);
            viewHolder.statusView.setBackgroundResource(com.elnoren.mobile.R.drawable.border_radius_blue);
        }

        // Both click listeners are recreated on every bind, capturing this position's group so a
        // recycled row never acts on an earlier group. The label forwards only status 0 to
        // onJoinClick, and other statuses do nothing.
        viewHolder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (group.getStatus_join() == 0) {
                    listener.onJoinClick(group);
                }else if (group.getStatus_join() == 1){
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onItemClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows instead of throwing.
        return groups == null ? 0 : groups.size();
    }

    /**
     * The status view id comes from a different R class than the other three ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View itemLayout;
        public ImageView avatarView;
        public TextView nameView;
        public TextView contentView;
        public TextView statusView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView;
            avatarView = (ImageView) itemView.findViewById(com.elnoren.mobile.R.id.ga_avatar);
            nameView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            contentView = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_content);
            statusView = (TextView) itemView.findViewById(com.elnoren.study.contacts.R.id.tv_addedStatus);
        }
    }

    /**
     * This adapter never calls onMoreClick itself.
     */
    public interface OnGroupActionListener {
        void onItemClick(Group group);

        void onJoinClick(Group group);

        void onMoreClick(Group group);
    }
}
