package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches the user's group chats by name, with the caller's extras (choice mode, selection) handed
 * to the group list.
 */
public class MyChatGroupSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        MyChatGroupsFragmentNew fragment = new MyChatGroupsFragmentNew();
        fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        return fragment;
    }
}
