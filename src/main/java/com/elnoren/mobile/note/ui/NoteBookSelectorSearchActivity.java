package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;

import chat.listener2.SearchPresenter;

/**
 * Search screen of the notebook selector: the selector fragment, given the caller's arguments,
 * answers the typed queries.
 */
public class NoteBookSelectorSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    @Override
    public SearchPresenter createChoiceFragment() {
        return new NoteBookSelectorFragment();
    }
}
