package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search screen of the flower dynamics: the flower dynamic list answers the typed queries.
 */
public class FlowerDynamicSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new FlowerDynamicListFragment();
    }
}
