package com.elnoren.study.contacts.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search among the phone's own contacts: the keyword typed goes to a SystemContactsFragment, which gets the launch extras as its
 * arguments (and can pick people when "choiceModel" is set).
 */
public class SystemContactsSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new SystemContactsFragment();
    }

    @Override
    public void notifySearchKeyword(String content) {
        if (searchResultFragment != null) {
            searchResultFragment.onQueryChanged(content.trim());
        }
    }
}
