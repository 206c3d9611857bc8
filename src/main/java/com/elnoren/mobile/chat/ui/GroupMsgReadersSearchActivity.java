package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches the readers (or non-readers) of a group message by name: the list the reader screen showed ("allData" extra) filtered by the keyword.
 */
public class GroupMsgReadersSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        GroupMsgReadersFragment fragment = new GroupMsgReadersFragment();
        fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        return fragment;
    }
}
