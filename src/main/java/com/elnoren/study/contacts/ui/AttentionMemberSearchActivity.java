package com.elnoren.study.contacts.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search among people the account follows: the keyword typed goes to a MyAttentionMemberFragment, which gets the launch extras as its
 * arguments (and can pick people when "choiceModel" is set).
 */
public class AttentionMemberSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new MyAttentionMemberFragment();
    }

    @Override
    public void notifySearchKeyword(String content) {
        if (searchResultFragment != null) {
            searchResultFragment.onQueryChanged(content.trim());
        }
    }
}
