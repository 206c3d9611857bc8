/*
 * Backs a list that mixes shared groups and their folders. rebuildItems merges the folders and
 * groups lists into items, one NoteFolderItem per entry, and sorts them by NoteFolderItem's own
 * ordering. getView then draws each entry as a folder row or a group row, depending on whether it
 * holds a group. moveItem reorders entries through a chain of swapPositions calls; each call
 * exchanges the contents of two entries and reports the pair to the OnPositionChangeListener.
 * getMaxSort and getItemViewType read the folders and groups lists directly rather than items.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.group.widget.GroupHead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 笔记-我的集合
 */

public class GroupFolderAdapter extends BaseAdapter {
    /**
     * View-type codes returned by getItemViewType: 0 for folder rows and 1 for group rows.
     */
    public final int TYPE_FOLDER = 0;
    public final int TYPE_GROUP = 1;
    public List<GroupFolder> folders;                            //文件夹
    public List<Group> groups;                                    //圈子
    public List<Group> recommendGroups;                        //推荐
    public Context context;
    /**
     * Merged display list filled by rebuildItems. Every entry it creates holds either a folder or
     * a group with the other field null, and swapPositions keeps that true while it moves contents
     * between entries.
     */
    public ArrayList<NoteFolderItem> items = new ArrayList<>();
    /**
     * Called on every swap. swapPositions calls it without a null check, so it has to be set
     * before moveItem or swapPositions runs.
     */
    public OnPositionChangeListener onChangePositionListener;

    /**
     * Moves the content at from to the position to by a chain of adjacent swaps, which shifts
     * everything in between by one place. Example: from 4 to 1 swaps 4/3, then 3/2, then 2/1, so
     * the old entry 4 ends at 1 and the old entries 1 to 3 move to 2 to 4.
     */
    public void moveItem(int from, int to) {
        if (from > to) {
            for (int i = from; i > to; i--) {
                swapPositions(i, i - 1);
            }
        } else if (from < to) {
            for (int i = from; i < to; i++) {
                swapPositions(i, i + 1);
            }
        }
        // Refreshes once after the whole chain, and also when from equals to and nothing moved.
        notifyDataSetChanged();
    }

    /**
     * Exchanges what two entries hold while the entry objects stay at their positions, so the list
     * itself is not reordered. The four branches cover group/group, group/folder, folder/group and
     * folder/folder.
     */
    public final void swapPositions(int offset1, int offset2) {
        // The listener hears of the pair before any field changes.
        onChangePositionListener.onPositionChanged(offset1, offset2);
        NoteFolderItem item1 = items.get(offset1);
        NoteFolderItem item2 = items.get(offset2);
        if (item1.getFolder() == null) {
            if (item2.getFolder() == null) {
                Group s = item1.getGroup();
                item1.setGroup(item2.getGroup());
                item2.setGroup(s);
            } else {
                // In a mixed pair, each side copies the other's value first and only then clears
                // its own field. Clearing first would lose a value that is still needed.
                item2.setGroup(item1.getGroup());
                item1.setFolder(item2.getFolder());
                item1.setGroup(null);
                item2.setFolder(null);
            }
        } else {
            if (item2.getFolder() == null) {
                item1.setGroup(item2.getGroup());
                item2.setFolder(item1.getFolder());
                item1.setFolder(null);
                item2.setGroup(null);
            } else {
                GroupFolder f = item1.getFolder();
                item1.setFolder(item2.getFolder());
                item2.setFolder(f);
            }
        }
    }

    /**
     * Returns the live list, so changes made through it show up in the adapter.
     */
    public ArrayList<NoteFolderItem> getItems() {
        return items;
    }

    public interface OnGroupSelectListener {
        void onGroupSelected(Group group);
    }

    /**
     * Builds the adapter from groups alone, with empty folder and recommendation lists.
     */
    public GroupFolderAdapter(ArrayList<Group> dirGroups, Context context) {
        this(new ArrayList<GroupFolder>(), dirGroups, new ArrayList<Group>(), context);
        // Set after the delegated constructor, because that constructor stores false.
        fromSingleSource = true;
    }

    public void setOnChangePositionListener(OnPositionChangeListener onChangePositionListener) {
        this.onChangePositionListener = onChangePositionListener;
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(int position1, int position2);
    }


    /**
     * Keeps the source lists by reference and builds items immediately, so rows can be shown as
     * soon as construction ends.
     */
    public GroupFolderAdapter(List<GroupFolder> folders, List<Group> groups,
                              List<Group> recommendGroups, Context context) {
        this.folders = folders;
        this.groups = groups;
        this.recommendGroups = recommendGroups;
        this.context = context;
        fromSingleSource = false;
        rebuildItems();
    }

    public boolean fromSingleSource;

    /**
     * Returns the highest sort value across folders and groups, read from the source lists rather
     * than from items. The search starts at 0, so empty lists or only negative sorts give 0.
     */
    public final int getMaxSort() {
        int max = 0;
        for (GroupFolder f : folders) {
            if (f.getSort() > max) {
                max = f.getSort();
            }
        }
        for (Group f : groups) {
            if (f.getSort() > max) {
                max = f.getSort();
            }
        }

        return max;
    }


    /**
     * Shows only the folder section, with the entry's folder name. The group, recommendation and
     * category parts, the count button and the badge are hidden because the same holder also
     * serves group rows.
     */
    public final void bindFolderView(final int position, View convertView, ViewHolder viewHolder) {
        viewHolder.myGroupLayout.setVisibility(View.GONE);
        viewHolder.recommendLayout.setVisibility(View.GONE);
        viewHolder.categoryText.setVisibility(View.GONE);
        viewHolder.folderLayout.setVisibility(View.VISIBLE);
        viewHolder.folderNameText.setText(items.get(position).getFolder().getName());
        viewHolder.countButton.setVisibility(View.GONE);
        viewHolder.badgeView.setVisibility(View.GONE);
    }

    /**
     * Shows only the my-group section. getView sends entries without a group to bindFolderView, so
     * here the entry is expected to hold a group.
     */
    public final void bindGroupView(final int position, View convertView, ViewHolder viewHolder) {
        Group tempGroup = items.get(position).getGroup();
        viewHolder.folderLayout.setVisibility(View.GONE);
        viewHolder.categoryText.setVisibility(View.GONE);
        viewHolder.recommendLayout.setVisibility(View.GONE);

        viewHolder.categoryText.setText("");
        viewHolder.myGroupLayout.setVisibility(View.VISIBLE);
        if (tempGroup != null) {
            // The text reads "shared with N people", where N is the group's member count.
            viewHolder.contentText.setText("共享给" + tempGroup.getMem_count() + "人");
            viewHolder.nameText.setText(tempGroup.getName());
            // Sets a default image first; the setImage call below then supplies the group's own
            // picture.
            viewHolder.groupAvatar.setImageResource(R.drawable.ic_folder_share_to);
            // Without a logo image the avatar is built from the group's photo list; otherwise it
            // uses the logo's thumbnail.
            if (tempGroup.getLogo_img() == null) {
                viewHolder.groupAvatar.setImage(tempGroup.getPhotoList());
            } else {
                viewHolder.groupAvatar.setImage(tempGroup.getLogo_img().getLitimg());
            }

        }
    }

    /**
     * Folders are added before groups. Collections.sort is stable, so entries that compare equal
     * keep folders ahead of groups.
     */
    public final void rebuildItems() {
        items.clear();
        for (GroupFolder f : folders) {
            items.add(new NoteFolderItem(f.getSort(), null, f));
        }
        for (Group g : groups) {
            items.add(new NoteFolderItem(g.getSort(), g, null));
        }
        Collections.sort(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Group when the entry has one, otherwise its GroupFolder.
        return items.get(position).getGroup() == null ? items.get(position).getFolder() : items.get(position).getGroup();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by comparing the position with the number of folders, not by the
        // entry's content.
        int seperate = folders.size();
        return position < seperate ? TYPE_FOLDER : TYPE_GROUP;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        NoteFolderItem item = items.get(position);
        if (convertView == null) {
            // Inflated without a parent. The holder is kept in the tag so recycled rows skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_in_note, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int itemViewType = getItemViewType(position);
        // Time and add controls are hidden on every bind, so a recycled row never keeps them.
        viewHolder.timeText.setVisibility(View.GONE);
        viewHolder.addButton.setVisibility(View.GONE);
        // The row kind follows the entry's content: an entry with no group gets a folder row.
        if (item.getGroup() == null) {
            bindFolderView(position, convertView, viewHolder);
        } else {
            bindGroupView(position, convertView, viewHolder);
        }
        return convertView;
    }

    public static class ViewHolder {

        public LinearLayout itemContainer;
        public RelativeLayout myGroupLayout;
        public RelativeLayout recommendLayout;
        public RelativeLayout folderLayout;
        public TextView categoryText;          //我的圈子、推荐圈子
        public GroupAvatar groupAvatar;
        public TextView nameText;
        public TextView contentText;
        public TextView folderNameText;
        public Button countButton;
        public TextView timeText;
        public ImageView folderLogo;
        public BadgeView badgeView;

        public ImageView addButton;

        public TextView deleteText;
        public TextView moveText;
        public TextView stickText;
        public TextView tagText;

        public GroupHead recommendAvatar;
        public TextView groupNameText;
        public TextView overviewText;
        public Button joinButton;
        public FrameLayout frameContainer;

        public ViewHolder(View view) {

            itemContainer = (LinearLayout) view.findViewById(R.id.itemContainer);
            //我的圈子
            myGroupLayout = (RelativeLayout) view.findViewById(R.id.rlMyGroup);
            //推荐圈子
            recommendLayout = (RelativeLayout) view.findViewById(R.id.rlRecommend);
            //文件夹
            folderLayout = (RelativeLayout) view.findViewById(R.id.rlFolder);
            //分类文本（我的圈子、推荐圈子）
            categoryText = (TextView) view.findViewById(R.id.tvCategory);
            //我的圈子
            groupAvatar = (GroupAvatar) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tvName);
            contentText = (TextView) view.findViewById(R.id.tvContent);
            //文件夹
            folderNameText = (TextView) view.findViewById(R.id.tvFolderName);
            countButton = (Button) view.findViewById(R.id.btnCount);
            timeText = (TextView) view.findViewById(R.id.tvTime);
            folderLogo = (ImageView) view.findViewById(R.id.ivFolderLogo);
            // The badge is created in code and attached to the folder logo instead of being found
            // in the layout.
            badgeView = new BadgeView(view.getContext());
            badgeView.setTargetView(folderLogo);
            deleteText = (TextView) view.findViewById(R.id.tvDelete);
            moveText = (TextView) view.findViewById(R.id.tvMove);
            stickText = (TextView) view.findViewById(R.id.tvStick);
            tagText = (TextView) view.findViewById(R.id.tvTag);

            recommendAvatar = (GroupHead) view.findViewById(R.id.viewRecommendAvatar);
            groupNameText = (TextView) view.findViewById(R.id.tvGroupName);
            overviewText = (TextView) view.findViewById(R.id.tvOverview);
            joinButton = (Button) view.findViewById(R.id.btnJoinGroup);

            addButton = (ImageView) view.findViewById(R.id.ibtnAdd);

            // Both red-circle markers are hidden once when the row is inflated, and the bind
            // methods never change them.
            view.findViewById(R.id.red_circle).setVisibility(View.GONE);
            view.findViewById(R.id.red_circle_head).setVisibility(View.GONE);
        }
    }
}
