/*
 * Shows the contacts held in a SelPersonInfo as a list of people, departments and groups, each row
 * with a delete control. The constructor and notifyDataSetChanged both refresh the SelPersonInfo
 * with updateData(true), then store the list it returns in personList, which getCount, getItem and
 * getView read. getView picks the row text and icon by item type. For a person with a picture it
 * shows a disk-cached avatar, or starts a download that fills the avatar only if the row still
 * shows that person. Delete clicks go to the OnMemberActionListener with the row's item.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.util.ImageLoader2;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import image.ImageLoadingListener2;
import image.ImageSize;

import app.util4.ImageUrlUtils;

import resource.cache.CacheFileUtil;

import java.util.List;

public class MemberAdapter extends BaseAdapter {

    public OnMemberActionListener listener;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Decode size from the avatar_width and avatar_height integer resources, used for both cached
     * and downloaded avatars.
     */
    public ImageSize displayOptions;
    public List<ContactPersonInfo> personList;
    public Context context;
    public SelPersonInfo personInfo;

    public MemberAdapter(Context context, SelPersonInfo selPersonInfo) {
        this.context = context;
        personInfo = selPersonInfo;
        int width = context.getResources().getInteger(R.integer.avatar_width);
        int height = context.getResources().getInteger(R.integer.avatar_height);
        displayOptions = new ImageSize(width, height);
        // updateData(true) runs before the list is read so the first rows reflect current data.
        // Loading here also makes personList non-null before getCount is first called.
        personInfo.updateData(true);
        loadPersonList();
    }

    public final void loadPersonList() {
        // Replaces personList with the list getPersonList returns. Callers refresh through
        // notifyDataSetChanged, which also updates the source first.
        personList = personInfo.getPersonList(3, 2);
    }

    public void setListener(OnMemberActionListener itemListener) {
        this.listener = itemListener;
    }

    @Override
    public int getCount() {
        return personList.size();
    }

    @Override
    public Object getItem(int position) {
        return personList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(com.elnoren.study.contacts.R.layout.item_member, null);
            holder = new MemberViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(com.elnoren.study.contacts.R.id.iv_member);
            holder.nameView = (TextView) convertView.findViewById(com.elnoren.study.contacts.R.id.tv_member);
            holder.actionIcon = (ImageView) convertView.findViewById(com.elnoren.study.contacts.R.id.iv_phone_email);
            holder.deleteView = (TextView) convertView.findViewById(com.elnoren.study.contacts.R.id.tvDelete);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // Final so the delete listener below captures the item this row shows now.
        final Object item = getItem(position);
        final CircleImageView avatar = holder.avatar;
        // The tag is cleared, then set to a cache path only for rows that load a picture. A
        // download still pending for a previous person then finds a different tag and leaves this
        // row alone.
        avatar.setTag(null);
        if (item instanceof ContactPersonInfo) {
            ContactPersonInfo cpi = (ContactPersonInfo) item;
            // Type 2 shows the name and phone with a call icon, and type 3 the name and email with
            // an email icon, both without avatar. Any other type shows the name and the avatar.
            if (cpi.getType() == 2) {
                avatar.setVisibility(View.GONE);
                holder.nameView.setText(cpi.getName() + "  " + cpi.getPhone());
                holder.actionIcon.setImageResource(R.drawable.btn_tel);
                holder.actionIcon.setVisibility(View.VISIBLE);
            } else if (cpi.getType() == 3) {
                avatar.setVisibility(View.GONE);
                holder.nameView.setText(cpi.getName() + "  " + cpi.getEmail());
                holder.actionIcon.setImageResource(com.elnoren.study.contacts.R.drawable.btn_email);
                holder.actionIcon.setVisibility(View.VISIBLE);
            } else {
                holder.actionIcon.setVisibility(View.GONE);
                holder.nameView.setText(cpi.getName());
                avatar.setVisibility(View.VISIBLE);
                String pic = cpi.getPic();
                // A non-empty pic becomes a square thumbnail URL and then a local cache path. A
                // bitmap already at that path is shown at once; otherwise the default head is
                // shown while the URL downloads.
                if (!StringUtils3.isEmpty(pic)) {
                    String thumbnailUrl = ImageUrlUtils.squareUrl(pic, 120);
                    final String cachePath = CacheFileUtil.getImagePath(thumbnailUrl);
                    avatar.setTag(cachePath);
                    final Bitmap cachedBitmap = imageLoader.loadLocalImageSync(cachePath, displayOptions);
                    if (cachedBitmap != null) {
                        avatar.setImageBitmap(cachedBitmap);
                    } else {
                        avatar.setImageResource(R.drawable.icon_user_head_portrait);
                        imageLoader.loadImage(thumbnailUrl, displayOptions, null, new ImageLoadingListener2() {
                            @Override
                            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null && avatar != null) {
                                    // The view may have been recycled for another person before
                                    // the download finished, hence the tag check. The bitmap is
                                    // saved to the cache path either way, so the next bind of this
                                    // person loads it synchronously.
                                    if (cachePath.equals(avatar.getTag())) {
                                        avatar.setImageBitmap(loadedImage);
                                    }
                                    ImageLoader2.saveBitmap(loadedImage, cachePath);
                                }
                            }
                        }, null);
                    }
                } else {
                    // An empty pic shows the default head and leaves the tag null, so no pending
                    // download can replace it.
                    avatar.setImageResource(R.drawable.icon_user_head_portrait);
                }
            }
        } else if (item instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo dept = (ContactsDepartmentInfo) item;
            // Departments and groups hide the avatar and the action icon and add a suffix that
            // marks the name as a department or a group.
            avatar.setVisibility(View.GONE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.nameView.setText(dept.getName() + "（部门）");
        } else if (item instanceof Group) {
            Group group = (Group) item;
            avatar.setVisibility(View.GONE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.nameView.setText(group.getName() + "（小组）");
        }

        // The listener is set again on every bind so a click reports the item now shown. The null
        // check covers a layout without tvDelete.
        if (null != holder.deleteView) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (listener != null) {
                        listener.onDeleteClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        // The source is refreshed and personList reloaded before super, so the list view's next
        // getCount and getView calls see the new data.
        personInfo.updateData(true);
        loadPersonList();
        super.notifyDataSetChanged();
    }

    public class MemberViewHolder {
        public CircleImageView avatar;
        public TextView nameView;
        public ImageView actionIcon;
        public TextView deleteView;
    }

    public interface OnMemberActionListener {
        /**
         * Receives the row's item as Object, so the handler must check which of the shown types it
         * is.
         */
        void onDeleteClick(Object o);
    }

}
