package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search screen of the micro-course list: the list fragment, given the caller's choice mode and selection, answers the typed queries.
 */
public class MyClassListSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new MyClassListFragment();
    }
}
