/*
 * Lists PersonGroup entries as group rows showing name, member count, an optional checkbox and two
 * action views. Callers set selectedGroup to grey out one group's name, and choiceMode with
 * selectedGroups to show ticked boxes. A listener receives the clicks on the two action views. A
 * sortKey of 9, given at construction, shows a sort icon in place of the count and arrow. Each
 * getView call reads the current values of these fields, so callers change them and then refresh
 * the list.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.PersonGroupItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class PersonGroupAdapter extends BaseAdapter {

    /**
     * The delete view reports onGroupInfoClick and the rename view reports onGroupMemberClick.
     */
    public interface OnGroupActionListener {
        void onGroupInfoClick(PersonGroup group);

        void onGroupMemberClick(PersonGroup group);
    }

    public List<PersonGroup> groups;
    public Context context;
    public OnGroupActionListener listener;
    public boolean choiceMode;//是否是选择状态
    /**
     * Groups whose boxes are ticked in choice mode; matched to rows by id.
     */
    public List<PersonGroup> selectedGroups;
    /**
     * The group whose name is drawn grey; other rows get the dark color. While this is null, name
     * colors are not set.
     */
    public PersonGroup selectedGroup;
    public int sortKey = 0;

    public PersonGroupAdapter(List<PersonGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    public PersonGroupAdapter(List<PersonGroup> groups, Context context ,int sortKey) {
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
     * Linear search by id that stops at the first match; a null or empty list gives false.
     * Example: selected ids 2 and 5, so containsGroupId(5) returns true at the second entry.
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void setListener(OnGroupActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonGroupItemView itemView = null;
        // Only a view that is already a PersonGroupItemView is reused; anything else is replaced
        // by a fresh inflate.
        if (convertView == null || !(convertView instanceof PersonGroupItemView)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_person_group_item, null);
            itemView = (PersonGroupItemView) convertView;
        } else {
            itemView = (PersonGroupItemView) convertView;
        }
        final PersonGroup group = groups.get(position);
        itemView.setPersonInfo(group);
        itemView.nameView.setText(group.getName());
        // Only a count of exactly 0 shows empty text; any other value, negative ones included, is
        // printed.
        itemView.countView.setText(group.getCnt() == 0 ? "" : group.getCnt()+"");
        if (sortKey == 9){
            itemView.sortIcon.setVisibility(View.VISIBLE);
            itemView.countView.setVisibility(View.GONE);
            itemView.rightArrow.setVisibility(View.GONE);
        }else {
            itemView.sortIcon.setVisibility(View.GONE);
        }

        // Both colors are set explicitly so a recycled row loses the grey of the selected group.
        if (selectedGroup != null) {
            if (selectedGroup.getId() == group.getId()) {
                itemView.nameView.setTextColor(context.getResources().getColor(R.color.gray_999999));
            } else {
                itemView.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
        }

        // Outside choice mode the checkbox is hidden and its checked state is left as it was.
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

        // The listeners are replaced on each bind to capture this row's group; a null listener
        // makes clicks do nothing.
        itemView.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (listener != null) {
                    listener.onGroupInfoClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        itemView.renameView.setOnClickListener(new View.OnClickListener() {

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
