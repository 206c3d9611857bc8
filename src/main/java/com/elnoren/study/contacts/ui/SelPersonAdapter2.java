/*
 * Shows a selection summary built from a SelPersonInfo: its people, departments, classes, groups
 * and chat groups are flattened into one list of Parcelable items. Each row shows an avatar chosen
 * by the item's runtime type, plus a delete control. The constructor and the notifyDataSetChanged
 * override both call selPersonInfo.updateData(true) and then loadItems, so each refresh rebuilds
 * the rows from selPersonInfo. removeItem edits items directly and skips that rebuild. Delete taps
 * are passed to the OnItemOptionListener.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import image.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class SelPersonAdapter2 extends BaseAdapter {
    public Context context;
    public ImageSize imageSize;
    public int itemType;
    /**
     * When null, the constructor and notifyDataSetChanged leave items untouched, so it starts
     * empty.
     */
    public SelPersonInfo selPersonInfo;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Rebuilt by loadItems; getItems returns this same list, not a copy.
     */
    public ArrayList<Parcelable> items = new ArrayList<>();
    public OnItemOptionListener listener;

    public ArrayList<Parcelable> getItems() {
        return items;
    }


    public SelPersonAdapter2(Context context, SelPersonInfo selPersonInfo) {
        super();
        this.context = context;
        this.selPersonInfo = selPersonInfo;
        // Avatar size comes from the avatar_width and avatar_height integer resources.
        int w = context.getResources().getInteger(R.integer.avatar_width);
        int h = this.context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(w, h);
        if (null != selPersonInfo) {
            selPersonInfo.updateData(true);
            loadItems();
        }
    }

    /**
     * Replaces the current rows with the lists held by selPersonInfo; repeated entries are dropped
     * by removeDuplicates. Order is people, departments, classes, groups, chat groups, so that is
     * the display order for the rows.
     */
    public final void loadItems() {
        if (null != selPersonInfo) {
            ArrayList<ContactPersonInfo> list_person = selPersonInfo.list_person;
            ArrayList<ContactsDepartmentInfo> list_dept = selPersonInfo.list_dept;
            ArrayList<Clazz> list_clazz = selPersonInfo.list_clazz;
            ArrayList<Group> list_group = selPersonInfo.list_group;
            ArrayList<AttChatGroup> list_chat_group = selPersonInfo.list_chat_group;
            // Clearing first makes loadItems a full rebuild rather than an append.
            items.clear();
            if (null != list_person && !list_person.isEmpty())
                items.addAll(list_person);
            if (null != list_dept && !list_dept.isEmpty())
                items.addAll(list_dept);
            if (null != list_clazz && !list_clazz.isEmpty())
                items.addAll(list_clazz);
            if (null != list_group && !list_group.isEmpty())
                items.addAll(list_group);
            if (null != list_chat_group && !list_chat_group.isEmpty())
                items.addAll(list_chat_group);
            // Drops entries that occur more than once across the selection lists.
            removeDuplicates(items);
        }
    }

    /**
     * Keeps the first occurrence of each element in original order, comparing with equals through
     * contains, then writes the result back into the same list. For example, [A, B, A] becomes [A,
     * B], and an empty list stays empty. Each contains scans the result so far, so cost grows with
     * the square of the size.
     */
    public static void removeDuplicates(List<Parcelable> list) {
        List<Parcelable> result = new ArrayList<Parcelable>(list.size());
        for (Parcelable key : list) {
            if (!result.contains(key))
                result.add(key);
        }
        list.clear();
        list.addAll(result);
    }

    public void removeItem(Object object) {
        try {
            // remove(Object) drops only the first equal element; any exception is caught and
            // ignored, so notification still runs.
            items.remove(object);
        } catch (Exception e) {
        }
        // Calls BaseAdapter's notifyDataSetChanged and skips this class's override, so items is
        // redrawn as edited instead of being rebuilt from selPersonInfo.
        SelPersonAdapter2.super.notifyDataSetChanged();
    }

    public void setOnItemOptionListener(OnItemOptionListener l) {
        listener = l;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Parcelable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelPersonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(com.elnoren.study.contacts.R.layout.item_sel_search_person, null);
            holder = new SelPersonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SelPersonViewHolder) convertView.getTag();
        }
        final Parcelable item = getItem(position);
        // Only a person loads a picture URL; every other type passes an empty URL with a drawable
        // for its type, and a department whose getCustom() is 1 gets icon_team instead of
        // icon_depa. An item of none of these types leaves the avatar as the row last showed it.
        if (item instanceof ContactPersonInfo) {
            final ContactPersonInfo person = (ContactPersonInfo) item;
            ImageLoader2.loadImage(context, person.getPic(), holder.avatarView,  com.gartetor.R.drawable.icon_user_head_portrait);
        } else if (item instanceof ContactsDepartmentInfo) {
            final ContactsDepartmentInfo person = (ContactsDepartmentInfo) item;
            if (person.getCustom() == 1) {
                ImageLoader2.loadImage(context, "", holder.avatarView,  com.elnoren.study.contacts.R.drawable.icon_team);
            } else {
                ImageLoader2.loadImage(context, "", holder.avatarView,  com.elnoren.study.contacts.R.drawable.icon_depa);
            }
        } else if (item instanceof Clazz) {
            final Clazz person = (Clazz) item;
            ImageLoader2.loadImage(context, "", holder.avatarView,  com.gartetor.R.drawable.icon_user_head_portrait);
        } else if (item instanceof Group) {
            final Group person = (Group) item;
            ImageLoader2.loadImage(context, "", holder.avatarView,  com.elnoren.study.contacts.R.drawable.icon_group);
        } else if (item instanceof AttChatGroup) {
            final AttChatGroup person = (AttChatGroup) item;
            ImageLoader2.loadImage(context, "", holder.avatarView,  com.elnoren.study.contacts.R.drawable.icon_attchatgroup);
        }
        // The delete layout may be absent from the inflated layout; when present, its handler is
        // rebound on each call to report this row's item.
        if (null != holder.deleteLayout) {//删除按钮
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (null != listener) {
                        listener.onItemDelete(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        return convertView;
    }


    public void setItemType(int type) {
        itemType = type;
    }

    /**
     * Refreshes selPersonInfo, then reloads its lists into items before the views redraw; without
     * the reload step new selections would not appear.
     */
    @Override
    public void notifyDataSetChanged() {
        if (null != selPersonInfo) {
            selPersonInfo.updateData(true);
            loadItems();
        }
        super.notifyDataSetChanged();
    }


    /**
     * Holds the avatar, tag and delete views, found once per inflated row.
     */
    public static class SelPersonViewHolder {
        public View                    rootView;
        public CircleImageView avatarView;
        public CircleImageView tagView;
        public LinearLayout            deleteLayout;
        public SelPersonViewHolder(View rootView) {
            this.rootView = rootView;
            avatarView = (CircleImageView) rootView.findViewById(com.elnoren.study.contacts.R.id.ivAvatar);
            tagView = (CircleImageView) rootView.findViewById(com.elnoren.study.contacts.R.id.ivTag);
            deleteLayout = (LinearLayout) rootView.findViewById(com.elnoren.study.contacts.R.id.ivDelete);
        }
    }

    /**
     * Receives the item whose delete control was tapped.
     */
    public interface OnItemOptionListener {
        void onItemDelete(Object item);
    }

}
