package com.elnoren.study.contacts.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search among the account's courses: the keyword typed goes to a MyCourseFragment, which gets the launch extras as its
 * arguments (and can pick people when "choiceModel" is set).
 */
public class MyCourseFSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new MyCourseFragment();
    }

    @Override
    public void notifySearchKeyword(String content) {
        if (searchResultFragment != null) {
            searchResultFragment.onQueryChanged(content.trim());
        }
    }
}
