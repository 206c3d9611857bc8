/*
 * Recycler adapter showing group members in grid cells from item_group_member_grid, optionally
 * followed by an add-member cell. Positions below the list size bind members, and getItem returns
 * null beyond them, which bindContentViewHolder renders as the add cell. Each member's manager
 * value chooses its role label: 5 gives owner, 1 gives admin, and other values show none. Clicks
 * pass the position and the item (null for the add cell) to the listener, and setData replaces the
 * list and flag and redraws all cells.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.fanya.BaseArrayRecyclerViewAdapter;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class GroupMembersHorizontalAdapter extends BaseArrayRecyclerViewAdapter {
    public Context context;
    /**
     * Kept as the same reference given to setData.
     */
    public List<GroupMember> members;
    public OnItemViewClickListener itemClickListener;
    public int spanCount;
    /**
     * Adds one trailing add-cell position when true.
     */
    public boolean showAddMember;

    public GroupMembersHorizontalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getContentCount() {
        // Example: five members with the flag on give 6 positions, and with it off give 5. A null
        // list gives a single position, which binds as the add cell.
        int i = showAddMember ? 1 : 0;
        return members == null ? 1 : i + members.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        // All cells share one layout, so one view type is enough.
        return 0;
    }

    @Override
    public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder vHolder = (ViewHolder) viewHolder;
        // The role label and scale type are reset on each bind because holders are reused; only
        // the branches below make the label visible again.
        vHolder.roleView.setVisibility(View.GONE);
        GroupMember item = getItem(position);
        vHolder.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (item != null) {
            ImageLoader2.loadImage(context, item.getPic(), vHolder.avatarView, R.drawable.icon_user_head_portrait);
            // A value of 5 gets the owner text on its background, and 1 gets the admin text on a
            // different background; anything else keeps the label hidden from the reset above.
            if (item.getManager() == 5) {
                vHolder.roleView.setText(context.getString(com.elnoren.mobile.R.string.topiclist_code_Owner));
                vHolder.roleView.setBackgroundResource(com.elnoren.mobile.R.drawable.radius_0099ff_bl_br_3dp);
                vHolder.roleView.setVisibility(View.VISIBLE);
            } else if (item.getManager() == 1) {//群管理员
                vHolder.roleView.setText(context.getString(com.elnoren.mobile.R.string.topiclist_code_Admin));
                vHolder.roleView.setBackgroundResource(com.elnoren.mobile.R.drawable.radius_ff9500_bl_br_3dp);
                vHolder.roleView.setVisibility(View.VISIBLE);
            }
            ViewHelper.setTextString(vHolder.nameView, item.getName());
        } else {
            // The add cell shows its icon with CENTER_INSIDE and a fixed caption instead of a
            // member name.
            vHolder.avatarView.setImageResource(R.drawable.ic_group_manager_add_member);
            vHolder.avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ViewHelper.setTextString(vHolder.nameView, context.getString(com.elnoren.mobile.R.string.add_group_merber));
        }

        // Captures the bound position and item, so the listener learns which cell was clicked and
        // receives null for the add cell.
        vHolder.itemView.setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            if (itemClickListener != null) {
                itemClickListener.onItemViewClick(view, position, item);
            }
            NBSActionInstrumentation.onClickEventExit();
        });

    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_group_member_grid, viewGroup, false);
        return new ViewHolder(inflate);
    }

    /**
     * Out-of-range positions and a null list both yield null, which callers treat as the add cell.
     */
    public GroupMember getItem(int position) {
        if (members != null && position < members.size()) {
            return members.get(position);
        }
        return null;
    }

    /**
     * Replaces both values and refreshes every cell through notifyDataSetChanged.
     */
    public void setData(List<GroupMember> members, boolean showAddMember) {
        this.members = members;
        this.showAddMember = showAddMember;
        notifyDataSetChanged();
    }

    public void setOnItemViewClickListener(OnItemViewClickListener itemViewClickListener) {
        this.itemClickListener = itemViewClickListener;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Holds the views found in one grid cell layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemContainer;
        public TextView nameView;
        public TextView roleView;
        public RoundedImageView avatarView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(com.elnoren.mobile.R.id.itemContainer);
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            roleView = itemView.findViewById(com.elnoren.mobile.R.id.tv_role);
            avatarView = itemView.findViewById(com.elnoren.mobile.R.id.ivAvatar);
        }
    }

    public interface OnItemViewClickListener {
        /**
         * bbsuser is null when the add cell was clicked.
         */
        void onItemViewClick(View view, int position, GroupMember bbsuser);
    }
}
