/*
 * A checked-change listener tied to one ClassSettingGroupListAdapter row. On any change, it sets
 * that stored holder's checkbox to checked, whatever buttonView or isChecked says.
 */
package com.elnoren.mobile.fanya.ui;

import android.widget.CompoundButton;

public class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {
    private ClassSettingGroupListAdapter adapter;
    private ClassSettingGroupListAdapter.ClassGroupHolder groupHolder;


    public GroupCheckListener(ClassSettingGroupListAdapter adapter,
                              ClassSettingGroupListAdapter.ClassGroupHolder groupHolder
                              ){
        this.adapter = adapter;
        this.groupHolder = groupHolder;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        groupHolder.checkBox.setChecked(true);
    }
}
