/*
 * Adapter for a swipe-enabled list of group admins, where a null entry in the list stands for an
 * "add admin" row. getView inflates or reuses a row, then either shows the add-admin layout or
 * fills in the avatar, name and role tag from the GroupMember, and at the end decides whether the
 * row may slide open. Delete and add taps go to the OnAdminOptionListener if one is set, and
 * setCanSlideLeft(false) stops sliding on every row. The row layout's root must be a
 * ViewSwipeListItem, because getView casts convertView to that type.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import image.DisplayImageOptions2;
import image.ImageSize;

import java.util.List;

public class GroupAdminAdapter extends BaseAdapter {

    public static final int ITEM_LAYOUT = R.layout.group_admin_list_item;

    public Context context;
    /**
     * Held by reference and may contain null entries; getItem returns null for the add-admin row.
     */
    public List<GroupMember> admins;
    public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();

    public ImageSize imageSize;
    public DisplayImageOptions2 displayOptions;
    public OnAdminOptionListener listener;
    public boolean canSlideLeft = true;

    public GroupAdminAdapter(Context context, List<GroupMember> admins) {
        this.context = context;
        this.admins = admins;
        // The avatar size comes from integer resources, so it is a plain number that is not scaled
        // by screen density, unlike a dimension resource.
        int width = context.getResources().getInteger(R.integer.avatar_width);
        int height = context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(width, height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 decodes at two bytes per pixel and has no alpha channel. A 100 by 100 avatar
        // takes 20,000 bytes instead of 40,000 with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        displayOptions = new DisplayImageOptions2.Builder()
                .setCacheInMemory(true)
                .setCacheOnDisk(false)
                .setDecodingOptions(options)
                .build();
    }

    /**
     * When the image cannot be shown, the view falls back to the default head-portrait drawable.
     */
    public final void loadAvatar(final ImageView ivImage, String avatarUrl) {
        ImageLoader2.loadImage(context, avatarUrl, ivImage, com.gartetor.R.drawable.icon_user_head_portrait);
    }


    public void setCanSlideLeft(boolean isCanSlidLeft) {
        this.canSlideLeft = isCanSlidLeft;
    }

    public void setListener(OnAdminOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return admins.size();
    }

    @Override
    public Object getItem(int position) {
        return admins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AdminViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(ITEM_LAYOUT, null);
            holder = new AdminViewHolder();
            holder.itemContainer = convertView.findViewById(R.id.itemContainer);
            holder.addAdminLayout = convertView.findViewById(R.id.rlAddAdmin);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvAdminName);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvAdminTag);
            holder.addAdminIcon = (ImageView) convertView.findViewById(R.id.ivAddAdmin);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(holder);
        } else {
            holder = (AdminViewHolder) convertView.getTag();
        }

        // A null member selects the add-admin layout; both containers have their visibility set in
        // each branch so a recycled row never shows both.
        GroupMember member = admins.get(position);
        if (member == null) {
            holder.itemContainer.setVisibility(View.GONE);
            holder.addAdminLayout.setVisibility(View.VISIBLE);
            // The listener field is read when the tap happens, not when the row is bound, so a
            // listener set after binding still receives the tap.
            holder.addAdminLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onAddAdmin();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.itemContainer.setVisibility(View.VISIBLE);
            holder.addAdminLayout.setVisibility(View.GONE);
            loadAvatar(holder.avatar, member.getPic());
            holder.nameText.setText(member.getName());
            // A getManager() value of 5 gets the creator label and 1 the administrator label. The
            // same value 5 is what makes a row non-slideable further down.
            if (member.getManager() == 5) {
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                holder.tagText.setText("创建者");
                holder.tagText.setVisibility(View.VISIBLE);
            } else if (member.getManager() == 1) {
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                holder.tagText.setText("管理员");
                holder.tagText.setVisibility(View.VISIBLE);
            }
            // The final position is captured, so onDelete gets the index into admins of the row as
            // it is bound now. The listener is rebuilt on each bind so that recycled rows report
            // their current position.
            holder.deleteText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onDelete(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // With canSlideLeft true, a member whose getManager() is 1 can slide open to reveal
        // delete, while the creator (5) and the null row stay fixed. With it false, no row slides.
        if (canSlideLeft) {
            // the "add admin" row (null member) and the creator cannot be slid
            if (member == null || member.getManager() == 5) {
                ((ViewSwipeListItem) convertView).setSlideable(false);
            } else {
                ((ViewSwipeListItem) convertView).setSlideable(true);
            }
        } else {
            ((ViewSwipeListItem) convertView).setSlideable(false);
        }

        return convertView;
    }

    public interface OnAdminOptionListener {
        void onDelete(int position);

        void onAddAdmin();
    }

    /**
     * A non-static inner class, so each holder also keeps a reference to its adapter.
     */
    public class AdminViewHolder {
        public View itemContainer;
        public View addAdminLayout;
        public ImageView avatar;
        public TextView nameText;
        public TextView tagText;
        public ImageView addAdminIcon;
        public TextView deleteText;
    }
}
