package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search screen of the shared note list: the list fragment, given the caller's arguments,
 * answers the typed queries.
 */
public class ShareNoteSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new ShareNoteListFragment();
    }
}
