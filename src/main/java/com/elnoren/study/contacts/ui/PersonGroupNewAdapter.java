/*
 * Lists PersonGroup entries with the newer group row layout, showing name, member count, an
 * optional checkbox and three click targets. Callers set selectedGroup to grey out one group's
 * name, and choiceMode with selectedGroups to tick boxes. A listener receives clicks on the whole
 * item, the more-edit text and the rename text. sortKey, given at construction, picks the layout.
 * 9 shows the sort icon in place of the count and arrow. 10 shows the count without icon or arrow.
 * Any other value only hides the icon.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.PersonGroupItemNewView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PersonGroupNewAdapter extends BaseAdapter {

    /**
     * The item container reports onGroupInfoClick, the more-edit text onGroupDeleteClick and the
     * rename text onGroupMemberClick.
     */
    public interface OnGroupNewActionListener {
        void onGroupInfoClick(PersonGroup group);

        void onGroupMemberClick(PersonGroup group);

        void onGroupDeleteClick(PersonGroup group);

    }

    public List<PersonGroup> groups;
    public Context context;
    public OnGroupNewActionListener listener;
    public boolean choiceMode;//是否是选择状态
    /**
     * Groups ticked in choice mode, matched to rows by id through containsGroupId.
     */
    public List<PersonGroup> selectedGroups;
    /**
     * The group whose name is drawn grey; while this is null, getView leaves name colors alone.
     */
    public PersonGroup selectedGroup;
    public int sortKey = 0;

    public PersonGroupNewAdapter(List<PersonGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    public PersonGroupNewAdapter(List<PersonGroup> groups, Context context, int sortKey) {
        this.groups = groups;
        this.context = context;
        this.sortKey = sortKey;
    }

    public List<PersonGroup> getSelectedGroups() {
        return selectedGroups;
    }

    public void setSelectedGroups(List<PersonGroup> selectedGroups) {
        this.selectedGroups = selectedGroups;
    }

    /**
     * Returns true at the first entry with the same id; a null or empty list gives false. Example:
     * selected ids 1 and 7, so containsGroupId(3) scans both and returns false.
     */
    public boolean containsGroupId(int groupId) {
        boolean flag = false;
        if (selectedGroups != null && !selectedGroups.isEmpty()) {
            for (PersonGroup groupInfo : selectedGroups) {
                if (groupId == groupInfo.getId()) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSelectedGroup(PersonGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setListener(OnGroupNewActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonGroupItemNewView itemView = null;
        // Only a view that is already a PersonGroupItemNewView is reused; otherwise a new row is
        // inflated.
        if (convertView == null || !(convertView instanceof PersonGroupItemNewView)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_person_group_new_item, null);
            itemView = (PersonGroupItemNewView) convertView;
        } else {
            itemView = (PersonGroupItemNewView) convertView;
        }
        final PersonGroup group = groups.get(position);
        itemView.setPersonInfo(group);
        itemView.nameText.setText(group.getName());
        // Only a count of exactly 0 shows empty text; for example, 12 shows "12".
        itemView.countText.setText(group.getCnt() == 0 ? "" : group.getCnt() + "");
        if (sortKey == 9) {
            itemView.sortIcon.setVisibility(View.VISIBLE);
            itemView.countText.setVisibility(View.GONE);
            itemView.rightArrow.setVisibility(View.GONE);
        } else if (sortKey == 10){
            itemView.sortIcon.setVisibility(View.GONE);
            itemView.countText.setVisibility(View.VISIBLE);
            itemView.rightArrow.setVisibility(View.GONE);
        }else {
            itemView.sortIcon.setVisibility(View.GONE);
        }

        // Both branches set a color so a recycled row does not keep the grey of the selected
        // group.
        if (selectedGroup != null) {
            if (selectedGroup.getId() == group.getId()) {
                itemView.nameText.setTextColor(context.getResources().getColor(R.color.gray_999999));
            } else {
                itemView.nameText.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
        }

        // Outside choice mode the checkbox is only hidden, and its checked state is kept.
        if (choiceMode) {
            itemView.checkBox.setVisibility(View.VISIBLE);
            if (containsGroupId(group.getId())) {
                itemView.checkBox.setChecked(true);
            } else {
                itemView.checkBox.setChecked(false);
            }
        } else {
            itemView.checkBox.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind so they hold this row's group; a null listener makes
        // the click do nothing.
        itemView.itemContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onGroupInfoClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.moreEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onGroupDeleteClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.renameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onGroupMemberClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return convertView;
    }

}
