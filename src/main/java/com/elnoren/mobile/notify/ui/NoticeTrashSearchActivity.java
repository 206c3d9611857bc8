/*
 * Supplies the trash list fragment as the search presenter that the choice-mode search screen
 * drives, carrying the launch extras over as the fragment's arguments.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Searches the deleted notices: the trash list filtered by the keyword.
 */
public class NoticeTrashSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        // Without launch extras an empty Bundle is passed, so the fragment never receives null
        // arguments.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        NoticeTrashListFragment fragment = new NoticeTrashListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
