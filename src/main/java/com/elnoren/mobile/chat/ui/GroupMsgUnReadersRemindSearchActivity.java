package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches the members who have not read a group message by name, to pick whom to remind: the list the remind screen showed ("allData" extra) filtered by the keyword, with its selection ("selectedItems").
 */
public class GroupMsgUnReadersRemindSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        GroupMsgUnReadersRemindFragment fragment = new GroupMsgUnReadersRemindFragment();
        fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        return fragment;
    }
}
