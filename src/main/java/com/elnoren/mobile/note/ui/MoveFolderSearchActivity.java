package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search screen of the move-to-folder list: the folder list fragment, given the caller's arguments, answers the typed queries.
 */
public class MoveFolderSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new MoveFolderFragment();
    }
}
