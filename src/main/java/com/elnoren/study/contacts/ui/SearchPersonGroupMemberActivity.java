package com.elnoren.study.contacts.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search among members of a person group: the keyword typed goes to a PersonGroupMemberFragment, which gets the launch extras as its
 * arguments (and can pick people when "choiceModel" is set).
 */
public class SearchPersonGroupMemberActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new PersonGroupMemberFragment();
    }

    @Override
    public void notifySearchKeyword(String content) {
        if (searchResultFragment != null) {
            searchResultFragment.onQueryChanged(content.trim());
        }
    }
}
