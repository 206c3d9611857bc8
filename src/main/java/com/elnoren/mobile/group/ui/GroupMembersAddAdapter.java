/*
 * Recycler adapter listing contacts in cells from item_group_member_add, optionally followed by an
 * add-member cell. Positions below the list size map to contacts, and getItem returns null for any
 * later position, which bindContentViewHolder renders as the add cell. A contact whose puid equals
 * the current account's puid gets an owner label. Clicks report the position and the item (null
 * for the add cell) to the listener, and setData swaps the list and flag and refreshes everything.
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class GroupMembersAddAdapter extends BaseArrayRecyclerViewAdapter {
    public Context context;
    /**
     * Holds the same list reference passed to setData.
     */
    public List<ContactPersonInfo> members;
    public OnItemViewClickListener itemClickListener;
    /**
     * When true, one extra trailing position is counted for the add cell.
     */
    public boolean showAddMember;

    public GroupMembersAddAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener itemViewClickListener) {
        this.itemClickListener = itemViewClickListener;
    }

    @Override
    public int getContentCount() {
        // Example: three contacts with the flag on give 4 positions, and with it off give 3. A
        // null list gives 1 whatever the flag is, and that single position binds as the add cell.
        int i = showAddMember ? 1 : 0;
        return members == null ? 1 : i + members.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        // Every cell shares the one layout, so a single view type suffices.
        return 0;
    }

    @Override
    public void bindContentViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder vHolder = (ViewHolder) viewHolder;
        // Holders are recycled, so the role label and scale type are reset on each bind before the
        // branches below set them.
        vHolder.roleView.setVisibility(View.GONE);
        ContactPersonInfo item = getItem(position);
        vHolder.avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (item != null) {
            ImageLoader2.loadImage(context, item.getPic(), vHolder.avatarView, R.drawable.icon_user_head_portrait);
            // Marks as owner only the contact whose puid matches the signed-in account's puid.
            if (StringUtils3.isEqual(item.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                vHolder.roleView.setText(context.getString(com.elnoren.mobile.R.string.topiclist_code_Owner));
                vHolder.roleView.setBackgroundResource(com.elnoren.mobile.R.drawable.radius_0099ff_bl_br_3dp);
                vHolder.roleView.setVisibility(View.VISIBLE);
            }
            ViewHelper.setTextString(vHolder.nameView, item.getName());
        } else {
            // The add icon uses CENTER_INSIDE so it is shown whole rather than cropped like the
            // avatars.
            vHolder.avatarView.setImageResource(R.drawable.ic_group_manager_add_member);
            vHolder.avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ViewHelper.setTextString(vHolder.nameView, context.getString(com.elnoren.mobile.R.string.add_group_merber));
        }

        // The click lambda captures this bind's position and item, while the listener field is
        // read at click time.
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
        View inflate = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_group_member_add, viewGroup, false);
        return new ViewHolder(inflate);
    }

    /**
     * Returns null for any position past the list, including the trailing add position, and for
     * every position while the list is null.
     */
    public ContactPersonInfo getItem(int position) {
        if (members != null && position < members.size()) {
            return members.get(position);
        }
        return null;
    }

    /**
     * Always triggers a full refresh through notifyDataSetChanged, with no item-level diffing.
     */
    public void setData(List<ContactPersonInfo> members, boolean showAddMember) {
        this.members = members;
        this.showAddMember = showAddMember;
        notifyDataSetChanged();
    }


    public interface OnItemViewClickListener {
        /**
         * bbsuser is null when the add cell was clicked.
         */
        void onItemViewClick(View view, int position, ContactPersonInfo bbsuser);
    }

    /**
     * Caches the views of one inflated item_group_member_add cell.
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
            nameView = itemView.findViewById(com.elnoren.mobile.R.id.tv_name);
            roleView = itemView.findViewById(com.elnoren.mobile.R.id.tv_role);
            avatarView = itemView.findViewById(com.elnoren.mobile.R.id.ivAvatar);
        }
    }
}
