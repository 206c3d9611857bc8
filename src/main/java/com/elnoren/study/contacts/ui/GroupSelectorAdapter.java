/*
 * Binds a mixed list of Group and GroupFolder items into one reusable row layout for a group
 * picker. getView inflates or recycles a row, reads its item, and hands it to bindGroup or
 * bindFolder; each of these shows one of two sub-layouts and hides the other. For groups, two
 * fields decide the checkbox: choiceModel shows or hides it, and selectedGroups decides whether it
 * is checked. Those two fields are read only while a row binds, so a change to them shows after
 * notifyDataSetChanged. itemListener is read at click time, so it can be set at any point.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectorAdapter extends BaseAdapter {
    public Context context;
    /**
     * Each item must be a Group or a GroupFolder, because getView casts every non-Group item to
     * GroupFolder. The caller's list object is held as is, so later edits to it show after
     * notifyDataSetChanged.
     */
    public List<Parcelable> dataList;
    /**
     * True by default, so checkboxes are visible until setChoiceModel(false) is called.
     */
    public boolean choiceModel = true;
    /**
     * Null until setSelectedGroups is called; isGroupSelected treats null as nothing selected.
     */
    public ArrayList<Group> selectedGroups;
    public int from;
    public OnGroupClickListener itemListener;

    public GroupSelectorAdapter(Context mContext, List<Parcelable> list) {
        dataList = list;
        context = mContext;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A recycled row keeps the visibility and text left by its previous item, which is why the
        // branches below set each label's visibility explicitly.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_selector, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        Object item = getItem(position);
        if (item instanceof Group) {
            Group group = (Group) item;
            bindGroup(group, holder);
            // 创建者标识
            if (group.getIsCreater() == 1) {
                holder.selfLabel.setVisibility(View.VISIBLE);
            } else {
                holder.selfLabel.setVisibility(View.GONE);
            }
            // A top-marked group shows the top text in the slot that matches the name layout
            // chosen in bindGroup. With mem_count 4 the name sits above the member line, so
            // topLabel is used. With mem_count 0 the name is centered, so topCenterLabel is used
            // instead.
            if (group.getTop() != 0) {
                // topConter ends up empty exactly when mem_count is zero or negative.
                String topConter = "";
                if (group.getMem_count() > 0) {
                    topConter = "" + group.getMem_count();
                }
                if (!topConter.equals("")) {
                    holder.topLabel.setText(context.getString(com.gartetor.R.string.grouplist_Top));
                    holder.topLabel.setVisibility(View.VISIBLE);
                    holder.topCenterLabel.setVisibility(View.GONE);
                } else {
                    holder.topCenterLabel.setText(context.getString(com.gartetor.R.string.grouplist_Top));
                    holder.topCenterLabel.setVisibility(View.VISIBLE);
                    holder.topLabel.setVisibility(View.GONE);
                }
            } else {
                // Rows that are not top-marked hide every top label, which clears any label a
                // recycled row still shows.
                holder.topLabel.setVisibility(View.GONE);
                holder.topCenterLabel.setVisibility(View.GONE);
                holder.topCenterSecondLabel.setVisibility(View.GONE);
            }
        } else {
            GroupFolder folder = (GroupFolder) item;
            bindFolder(folder, holder);
        }

        return convertView;
    }

    /**
     * Switches the row to the group sub-layout. The layout switch and the checkbox visibility
     * happen even when group is null; only the content is skipped.
     */
    public final void bindGroup(final Group group, GroupViewHolder vHolder) {
        vHolder.folderLayout.setVisibility(View.GONE);
        vHolder.groupLayout.setVisibility(View.VISIBLE);

        if (choiceModel) {
            vHolder.selectorCheckBox.setVisibility(View.VISIBLE);
        } else {
            vHolder.selectorCheckBox.setVisibility(View.GONE);
        }

        if (group != null) {
            // The checked state is recomputed on every bind, so a recycled checkbox never keeps
            // the previous group's state.
            vHolder.selectorCheckBox.setChecked(isGroupSelected(group));
            vHolder.groupName.setText(group.getName());
            vHolder.centerName.setText(group.getName());
            String memberCount = "";
            if (group.getMem_count() > 0) {
                memberCount = "" + group.getMem_count();
            }
            // Example: mem_count 5 gives the member line "共享给 5 人" (shared with 5 people), shows
            // groupName and memberCount, and hides centerName. A count of 0 shows only centerName.
            if (!memberCount.equals("")) {
                String tvStr = "共享给 " + memberCount + " 人";
                vHolder.groupName.setVisibility(View.VISIBLE);
                vHolder.memberCount.setVisibility(View.VISIBLE);
                vHolder.centerName.setVisibility(View.GONE);
                vHolder.memberCount.setText(tvStr);
            } else {
                vHolder.groupName.setVisibility(View.GONE);
                vHolder.memberCount.setVisibility(View.GONE);
                vHolder.centerName.setVisibility(View.VISIBLE);
            }
            // The logo's small image is preferred; without a logo, the avatar is built from the
            // group's photo list.
            if (group.getLogo_img() != null) {
                vHolder.avatar.setImage(group.getLogo_img().getLitimg());
            } else {
                vHolder.avatar.setImage(group.getPhotoList());
            }
            if (choiceModel) {
                // A new listener is attached on each bind, so a click reports this row's group and
                // not the one the recycled checkbox showed before.
                vHolder.selectorCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The enter and exit instrumentation calls bracket the callback and must
                        // stay paired around it.
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // With no listener set, a click only toggles the box on screen and nothing
                        // is notified.
                        if (itemListener != null) {
                            itemListener.onGroupClick(group);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Scans selectedGroups and compares ids with equals, so a different Group instance with the
     * same id counts as selected. A null or empty list gives false.
     */
    public final boolean isGroupSelected(Group group) {
        boolean result = false;
        if (selectedGroups == null) {
            return false;
        }
        for (Group g : selectedGroups) {
            if (g.getId().equals(group.getId())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Shows the folder's name and the size of its list as text; for example, a list of 3 entries
     * shows "3".
     */
    public final void bindFolder(final GroupFolder groupFolder, GroupViewHolder vHolder) {
        vHolder.groupLayout.setVisibility(View.GONE);
        vHolder.folderLayout.setVisibility(View.VISIBLE);
        vHolder.nameView.setText(groupFolder.getName());
        vHolder.folderCount.setText(groupFolder.getList().size() + "");
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /**
     * Keeps the caller's list itself, so changes the caller makes to it are seen at the next bind.
     */
    public void setSelectedGroups(ArrayList<Group> group_select) {
        this.selectedGroups = group_select;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Caches the view lookups of one inflated row, so recycled rows skip findViewById.
     */
    public static class GroupViewHolder {
        public View itemView;
        public CheckBox selectorCheckBox;
        public GroupAvatar avatar;
        public TextView groupName;
        public TextView memberCount;
        public RelativeLayout folderLayout;
        public RelativeLayout groupLayout;
        public TextView nameView;
        public TextView folderCount;
        public TextView centerName;
        public TextView topLabel;
        public TextView topCenterLabel;
        public TextView topCenterSecondLabel;
        public TextView selfLabel;

        /**
         * Every lookup runs once per inflated row. An id the layout lacks leaves its field null.
         */
        public GroupViewHolder(View rootView) {
            this.itemView = rootView;

            selectorCheckBox = (CheckBox) rootView.findViewById(R.id.cbSelector);
            avatar = (GroupAvatar) rootView.findViewById(R.id.ivGroupAvatar);
            groupName = (TextView) rootView.findViewById(R.id.tvGroupName);
            memberCount = (TextView) rootView.findViewById(R.id.tvMemberCount);
            groupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_showGroup);
            nameView = (TextView) rootView.findViewById(R.id.name);
            folderLayout = (RelativeLayout) rootView.findViewById(R.id.ll_showFolder);
            centerName = (TextView) rootView.findViewById(R.id.tvGroupName_Center);
            folderCount = (TextView) rootView.findViewById(R.id.tv_folder);
            topLabel = (TextView) rootView.findViewById(R.id.tv_top);
            topCenterLabel = (TextView) rootView.findViewById(R.id.tv_top_cen);
            topCenterSecondLabel = (TextView) rootView.findViewById(R.id.tv_top_cen);
            selfLabel = (TextView) rootView.findViewById(R.id.tv_self);
        }
    }

    public void setItemListener(OnGroupClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Called when a row's checkbox is clicked, with the group bound to that row.
     */
    public interface OnGroupClickListener {
        void onGroupClick(Group group);
    }
}
