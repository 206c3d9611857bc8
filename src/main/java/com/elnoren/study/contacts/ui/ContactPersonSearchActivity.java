package com.elnoren.study.contacts.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search among people in the contacts (departments and persons of the unit): the keyword typed goes to a ContactPersonFragment, which gets the launch extras as its
 * arguments (and can pick people when "choiceModel" is set).
 */
public class ContactPersonSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new ContactPersonFragment();
    }

    @Override
    public void notifySearchKeyword(String content) {
        if (searchResultFragment != null) {
            searchResultFragment.onQueryChanged(content.trim());
        }
    }
}
